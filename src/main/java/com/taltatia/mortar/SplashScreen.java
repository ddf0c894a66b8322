package com.taltatia.mortar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import javax.microedition.khronos.opengles.GL10;

public class SplashScreen {
	/**
	 * Pixels holds Width*Height colour ints row by row. It is null after a failed load.
	 */
	public static class RawPixelData
	{
		public int   Width    = 0;
		public int   Height   = 0;
		public int[] Pixels   = null;
		public boolean HasAlpha = false;
		
		public boolean Load(Context context, int resourceID)
		{
			Resources res = context.getResources();
			
			InputStream inStream = res.openRawResource(resourceID);
			try
			{
				return Load(inStream);
			}
			finally
			{
				try
				{
					inStream.close();
				}
				catch (IOException e)
				{
					// Do nothing
				}
			}
		}
		
		public boolean Load(InputStream textureFileStream)
		{
			try
			{
				Bitmap bmp = BitmapFactory.decodeStream(textureFileStream);

				return Load(bmp);
			}
			catch (Exception e)
			{
				Log.e(TAG, "Failed to load raw texture: " + e.getMessage());
				Pixels = null;
				return false;
			}
		}

		/**
		 * A null bitmap throws inside the try, so the result is false with Pixels null.
		 */
		public boolean Load(Bitmap bmp)
		{
			try
			{
				Width  = bmp.getWidth();
				Height = bmp.getHeight();
				HasAlpha = bmp.hasAlpha();
				
				Pixels = new int[Width * Height];
				bmp.getPixels(Pixels, 0, Width, 0, 0, Width, Height);
				
				return true;
			}
			catch (Exception e)
			{
				Log.e(TAG, "Failed to load raw texture: " + e.getMessage());
				Pixels = null;
				return false;
			}
		}
	};

	private static String TAG                  = "taltatia.Mortar.SplashScreen";
	private static boolean isDebugBuild        = false;
	
	private Context mContext;
	private int     mResourceID;
	private int     mGlesVersion;
	private Quad    mQuad;

	private int     m_shaderProgram            = 0;
	private int     m_fragShader               = 0;
	private int     m_vertShader               = 0;
	private int     m_shaderAttrib_pos;
	private int     m_shaderAttrib_uv;
	private int     m_shaderAttrib_vertColour;
	private int     m_shaderUniform_matrixWorld;
	private int     m_shaderUniform_matrixView;
	private int     m_shaderUniform_matrixProj;
	private int     m_shaderUniform_diffuseMap;
	private int     m_shaderUniform_displayColour;

	private float[] m_identityMatrix4x4        = { 1, 0, 0, 0,
			                                       0, 1, 0, 0,
			                                       0, 0, 1, 0,
			                                       0, 0, 0, 1 };

	/**
	 * Defaults used only until SetScreenSize is called.
	 */
	private int     m_screenWidth              = 480;
	private int     m_screenHeight             = 320;

	private int[]   m_textures;

	private RawPixelData m_rawTexture = new RawPixelData();

	private long    previousTime     = 0;
	
	/**
	 * Creates a splash screen for the given raw image resource. The image itself is loaded later.
	 * 
	 * @param context the global app context (use ApplicationInfo to check for debug build)
	 * @param splashResourceID the raw resource of the splash screen image to load
	 */
	public SplashScreen(Context context, int splashResourceID) {
		// This is static, so every new instance resets it for all instances. It decides whether
		// checkGlError throws or only logs.
		isDebugBuild = (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) == android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE;
		
		// A 1x1 placeholder keeps RecalculateDisplayQuad from dividing by zero before the image is
		// loaded. It gives an image ratio of 1.
		m_rawTexture.Width  = 1;
		m_rawTexture.Height = 1;
		
		mContext    = context;
		mResourceID = splashResourceID;
		mGlesVersion = NativeGameLib.GLESVersion();
		
		RecalculateDisplayQuad();
		
		// Allocate the resources for the texture and initialise it
		m_textures = new int[1];
		m_textures[0] = 0;
	}

	private void RecalculateDisplayQuad()
	{
		// Example: a 480x320 screen gives 1.5, and a 1024x512 image gives 0.5, so displayRatio is
		// 0.75. That is below 1, so uvLetterBoxWidth = 0.125 and Quad gets 0.125..0.875 across.
		// With displayRatio 2, uvLetterBoxHeight = (1 - 0.5) / 2 = 0.25.
		float screenRatio = (float)m_screenWidth / (float)m_screenHeight;
		float imageRatio  = (float)m_rawTexture.Height / (float)m_rawTexture.Width;
		float displayRatio = screenRatio * imageRatio;
		
		float uvLetterBoxHeight   = 0.0f;
		float uvLetterBoxWidth    = 0.0f;
		
		if(displayRatio < 1.0f)
			uvLetterBoxWidth    = (1.0f - displayRatio) / 2.0f;
		else
			uvLetterBoxHeight = (1.0f - (1.0f / displayRatio)) / 2.0f;
		
		// Model this splash screen as a textured quad
		mQuad = new Quad(mGlesVersion, uvLetterBoxWidth, 1-uvLetterBoxWidth, uvLetterBoxHeight, 1-uvLetterBoxHeight);
	}

	public void SetScreenSize(int width, int height)
	{
		m_screenWidth  = width;
		m_screenHeight = height;

		// The quad depends on the screen ratio, so it is rebuilt on every size change.
		RecalculateDisplayQuad();
	}
	
	/**
	 * Setup the OpenGL resources required for the splash screen to be drawn on the screen.
	 * The resources include the splash screen texture itself.
	 * 
	 * @param gl the OpenGL reference (ES1 or ES2 both allowed) that will be used for rendering
	 */
	public void CreateResources(GL10 gl) {
		// Load the actual splash screen texture
		if(mGlesVersion == 2)
		{
			// Shaders exist only for ES2. ES1 draws through the fixed-function state set in
			// LoadTextures and Render.
			LoadShaders(gl);
			checkGlError("LoadShaders()");
		}

		LoadTextures(gl);
	}

	/**
	 * Pixels is filled only after LoadTextures has copied a decoded bitmap. Until then nothing is
	 * passed to native code.
	 */
	public void SetStartupTexture()
	{
		if (m_rawTexture.Pixels != null)
		{
			NativeGameLib.SetStartupTexture(m_rawTexture.Pixels, m_rawTexture.Width, m_rawTexture.Height, m_rawTexture.HasAlpha);
		}
	}

	private void LoadTextures(GL10 gl) {
		// A nonzero name means the texture already exists, so it is reused rather than generated
		// again.
		if (m_textures[0] == 0)
		{
			// Generate the texture
			gl.glGenTextures(m_textures.length, m_textures, 0);
			checkGlError("glGenTextures()");
		}
		
		// Bind the texture to the binding point for 2D textures so that we can work on it
		gl.glBindTexture(GLES20.GL_TEXTURE_2D, m_textures[0]);
		checkGlError("glBindTexture()");
				
		// Load the splash screen image
		Resources res = mContext.getResources();
		InputStream inStream = res.openRawResource(mResourceID);
		Bitmap textureBitmap = null;
		try {
			textureBitmap = BitmapFactory.decodeStream(inStream);

			// The pixels are copied out here because the bitmap is recycled in the finally block.
			// SetStartupTexture depends on this copy.
			m_rawTexture.Load(textureBitmap);
			
			// Stream the pixel data to the texture
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, textureBitmap, 0);
			checkGlError("texImage2D()");

			// Now that the real image size is known, the quad replaces the one built from the 1x1
			// placeholder.
			RecalculateDisplayQuad();
		} catch (Exception e) {
			// A decode error is only logged. The texture stays bound, and the filters and blending
			// below are still set.
			Log.e(TAG, "Failed to load splash texture: " + e.getMessage());
		} finally {
			if (textureBitmap != null) {
				textureBitmap.recycle();
				textureBitmap = null;
			}
			
			try {
				inStream.close();
			} catch (IOException e) {
				// Do nothing
			}
		}

		// Specify the scaling filter for the texture
		gl.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		checkGlError("glTexParameterf(GL_TEXTURE_MIN_FILTER)");
		gl.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		checkGlError("glTexParameterf(GL_TEXTURE_MAG_FILTER)");

		gl.glEnable(GLES20.GL_BLEND);
		checkGlError("glEnable(GL_BLEND)");

		// ES1 only: the texture is modulated by the vertex colour.
		if (mGlesVersion < 2) {
			gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
			checkGlError("glTexEnvf()");
		}
	}
	
	private int getShaderAttrib(String attrName)
	{
		int shaderAttrib = GLES20.glGetAttribLocation(m_shaderProgram, attrName);

		checkGlError("glGetAttribLocation: " + attrName);
		return shaderAttrib;
	}

	private int getShaderUniform(String unifName)
	{
		int shaderUniform = GLES20.glGetUniformLocation(m_shaderProgram, unifName);
		checkGlError("glGetUniformLocation: " + unifName);
		return shaderUniform;
	}


	private void LoadShaders(GL10 gl)
	{
		String vs = null;
		String fs = null;


		// Shaders compile once. Later calls reuse them until ReleaseResources sets the handles
		// back to 0.
		if(m_vertShader == 0 && m_fragShader == 0)
		{
			//load the source file from the resource folder
			vs = readRawResource(R.raw.splash_screen_shader_vert);
			fs = readRawResource(R.raw.splash_screen_shader_frag);

			//create the shaders
			m_vertShader = loadShader(GLES20.GL_VERTEX_SHADER, vs);
			m_fragShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fs);

			if (m_vertShader != 0 && m_fragShader != 0) {
				//create the shader program from the loaded shaders
				m_shaderProgram = createShaderProgram(m_vertShader, m_fragShader);

				// Get attributes
				m_shaderAttrib_pos         = getShaderAttrib("IN_position");
				m_shaderAttrib_uv          = getShaderAttrib("IN_uv");
				m_shaderAttrib_vertColour  = getShaderAttrib("IN_vertexcolour");

				// Get Uniforms
				m_shaderUniform_matrixWorld    = getShaderUniform("worldmatrix");
				m_shaderUniform_matrixView     = getShaderUniform("viewmatrix");
				m_shaderUniform_matrixProj     = getShaderUniform("projectionmatrix");
				m_shaderUniform_diffuseMap     = getShaderUniform("DiffuseMap");
				m_shaderUniform_displayColour  = getShaderUniform("displaycolour");

				Log.i("taltatia.Mortar.SplashScreen","Created shader program successfully");

				Log.i("taltatia.Mortar.SplashScreen","Uniform matrixWorld: " + m_shaderUniform_matrixWorld);
				Log.i("taltatia.Mortar.SplashScreen","Uniform matrixView:  " + m_shaderUniform_matrixView);
				Log.i("taltatia.Mortar.SplashScreen","Uniform matrixProj:  " + m_shaderUniform_matrixProj);
				Log.i("taltatia.Mortar.SplashScreen","Uniform diffuseMap:  " + m_shaderUniform_diffuseMap);

				Log.i("taltatia.Mortar.SplashScreen","Attribute pos:        " + m_shaderAttrib_pos);
				Log.i("taltatia.Mortar.SplashScreen","Attribute uv:         " + m_shaderAttrib_uv);
				Log.i("taltatia.Mortar.SplashScreen","Attribute vertColour: " + m_shaderAttrib_vertColour);
			}
		}

		// This throws Error, not Exception, so catch (Exception) blocks do not stop it.
		if(m_shaderProgram == 0)
		{
			throw new Error("Failed to create the shader for rendering the splash screen. V: " + m_vertShader + ", F: " + m_fragShader + ", P: " + m_shaderProgram);
		}
	}

	/**
	 * Load a shader in from a raw resource.
	 *
	 * @param shaderSrcRawId  (in)     Raw resource ID of the shader file.
	 * @return A {@link String} object containing the shader code.
	 */
	private String readRawResource(int shaderSrcRawId)
	{
		InputStream inStream = mContext.getResources().openRawResource(shaderSrcRawId);

		try
		{
			// The "\\A" delimiter makes the whole stream a single token. An empty resource returns
			// null.
			java.util.Scanner s = new java.util.Scanner(inStream).useDelimiter("\\A");
			return s.hasNext() ? s.next() : null;
		}
		catch (Exception e)
		{
			Log.e(TAG, "Failed to load raw resource " + mResourceID + ", reason: " + e.getMessage());
			return null;
		}
		finally
		{
			try
			{
				inStream.close();
			}
			catch (IOException e)
			{
				// Do nothing
			}
		}
	}

	/**
	 * Drains every queued error, not just the first. Only debug builds throw. Release builds log
	 * and continue.
	 */
	private static void checkGlError(String op) {
		int error;
		while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
			Log.e(TAG, op + ": glError " + error);
			if (isDebugBuild) {
				throw new RuntimeException(op + ": glError " + error);
			}
		}
	}

	/**
	 * Create and link a shader program from a vertex and fragment shader
	 *
	 * @param vertexShader 		the vertex shader
	 * @param fragmentShader 	the fragment shader
	 * @return int value greater than zero representing the shader program, the program (0) is invalid
	 */
	private static int createShaderProgram(int vertexShader, int fragmentShader)
	{
		// Create the empty program
		int program = GLES20.glCreateProgram();

		// If the program was created then attach the shaders and link. Wrap it all up in some debugging error checking
		if (program != 0) {
			GLES20.glAttachShader(program, vertexShader);
			checkGlError("glAttachShader");
			GLES20.glAttachShader(program, fragmentShader);
			checkGlError("glAttachShader");
			GLES20.glLinkProgram(program);
			// On link failure the program is deleted and 0 is returned, which LoadShaders turns
			// into an Error.
			int[] linkStatus = new int[1];
			GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
			if (linkStatus[0] != GLES20.GL_TRUE) {
				Log.e(TAG, "Could not link program: ");
				Log.e(TAG, GLES20.glGetProgramInfoLog(program));
				GLES20.glDeleteProgram(program);
				program = 0;
			}
		}

		return program;
	}

	/**
	 * Compile a shader from source code.
	 *
 	 * @param shaderType An integer identifying the type of shader to compile
	 * @param shaderSrc String containing the shader source code
	 * @return An integer representing the OpenGL handle to the shader
	 */
	private static int loadShader(int shaderType, String shaderSrc)
	{
		// Returns 0 if the shader cannot be created or does not compile.
		int shaderHandle = GLES20.glCreateShader(shaderType);

		if (shaderHandle != 0)
		{
			// Pass in the shader source.
			GLES20.glShaderSource(shaderHandle, shaderSrc);

			// Compile the shader.
			GLES20.glCompileShader(shaderHandle);

			// Get the compilation status.
			final int[] compileStatus = new int[1];
			GLES20.glGetShaderiv(shaderHandle, GLES20.GL_COMPILE_STATUS, compileStatus, 0);

			// If the compilation failed, delete the shader.
			if (compileStatus[0] == 0) {
				Log.e(TAG, "Could not compile shader " + shaderType + ":");
				Log.e(TAG, GLES20.glGetShaderInfoLog(shaderHandle));
				GLES20.glDeleteShader(shaderHandle);
				shaderHandle = 0;
			}
		}

		return shaderHandle;
	}

	/**
	 * Remove all of the OpenGL resources that were allocated for the splash screen image.
	 * 
	 * @param gl the OpenGL reference (ES1 or ES2 both allowed) that will be used for rendering
	 */
	public void ReleaseResources(GL10 gl) {
		// Remove the texture resources
		gl.glDeleteTextures(m_textures.length, m_textures, 0);
		// A zero name makes the next Render call CreateResources again.
		m_textures[0] = 0;

		if(m_shaderProgram != 0)
		{
			GLES20.glDeleteProgram(m_shaderProgram);

			GLES20.glDeleteShader(m_fragShader);
			GLES20.glDeleteShader(m_vertShader);

			// Zeroed handles let LoadShaders compile fresh shaders on the next CreateResources.
			m_shaderProgram = 0;
			m_fragShader    = 0;
			m_vertShader    = 0;
		}
	}
	
	public boolean HasFinished()
	{
		// The splash has no duration of its own, so it always reports finished.
		return true;
	}
	
	/**
	 * Update the state of the splash screen depending on the time since the last frame
	 * 
	 * @param deltaT the time since the last frame in seconds
	 */
	public void Update(float deltaT) {
		// Do nothing
	}
	
	/**
	 * Render the splash screen
	 * 
	 * @param gl the OpenGL reference (ES1 or ES2 both allowed) that will be used for rendering
	 */
	public void Render(GL10 gl) {
		// The first frame gets a deltaT of 0.
		if(previousTime == 0)
		{
			previousTime = System.nanoTime();
		}
		
		long currentTime = System.nanoTime();
		// Nanoseconds to seconds. For example, 16,666,667 ns gives about 0.0167 s.
		float deltaTime = (currentTime - previousTime) * 1e-9f;
		Update (deltaTime);
		
		previousTime = currentTime;
		
		// Drain and log any GL errors raised before this point
		while (true) {
			// These errors are only logged, never thrown, so the checkGlError calls below see only
			// errors raised by this class.
			int error = GLES20.glGetError();
			if (error == GLES20.GL_NO_ERROR) {
				break;
			}
			Log.e(TAG, "GL Error from outside the SplashScreen class: " + error);
		}

		// Need to make sure that the resources have been allocated before we draw anything to the screen
		if (m_textures[0] == 0) {
			// Resources are created lazily on the first frame, and again after ReleaseResources.
			CreateResources(gl);
			checkGlError("CreateResources()");
		}

		// Clear everything on the screen
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		checkGlError("glClear");

		if(mGlesVersion == 2)
		{
			GLES20.glUseProgram(m_shaderProgram);
			checkGlError("glUseProgram");
		}

		// Make sure that we can see the splash screen texture
		gl.glBindTexture(GLES20.GL_TEXTURE_2D, m_textures[0]);
		checkGlError("glBindTexture: GL10.GL_TEXTURE_2D");

		// Polygons with clockwise winding are treated as front-facing.
		gl.glFrontFace(GLES20.GL_CW);
		checkGlError("glFrontFace: gl.GL_CW");

		if (mGlesVersion == 1) {
			gl.glEnable(GLES20.GL_TEXTURE_2D);
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();

			// Load the identity into the model view matrix to make sure that the splash screen is being displayed correctly
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
		}
		else
		{
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

			// A location of -1 means the shader does not use this uniform, so setting it is
			// skipped.
			if(m_shaderUniform_diffuseMap >= 0)
			{
				GLES20.glUniform1i(m_shaderUniform_diffuseMap, 0);
				checkGlError("glUniform1i");
			}

			if(m_shaderUniform_displayColour >= 0)
			{
				GLES20.glUniform4f(m_shaderUniform_displayColour, 1.0f, 1.0f, 1.0f, 1.0f);
				checkGlError("glUniform1i");
			}


			if(m_shaderUniform_matrixWorld >= 0)
			{
				GLES20.glUniformMatrix4fv(m_shaderUniform_matrixWorld, 1, false, m_identityMatrix4x4, 0);
				checkGlError("glUniformMatrix4fv: world");
			}

			if(m_shaderUniform_matrixView >= 0)
			{
				GLES20.glUniformMatrix4fv(m_shaderUniform_matrixView, 1, false, m_identityMatrix4x4, 0);
				checkGlError("glUniformMatrix4fv: view");
			}

			if(m_shaderUniform_matrixProj >= 0)
			{
				GLES20.glUniformMatrix4fv(m_shaderUniform_matrixProj, 1, false, m_identityMatrix4x4, 0);
				checkGlError("glUniformMatrix4fv: proj");
			}

		}


		mQuad.draw(gl, m_shaderAttrib_pos, m_shaderAttrib_uv, m_shaderAttrib_vertColour);
		checkGlError("mQuad.draw");

		if(mGlesVersion == 2)
		{
			// No program is left bound after the draw.
			GLES20.glUseProgram(0);
			checkGlError("glUseProgram: 0");
		}
	}
}
