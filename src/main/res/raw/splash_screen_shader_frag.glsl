precision mediump float;
uniform sampler2D DiffuseMap;
uniform vec4 displaycolour;
varying vec2 v_uv;
varying vec4 v_colour;
void main()
{
	gl_FragColor = texture2D(DiffuseMap, v_uv) * v_colour * displaycolour;
}
