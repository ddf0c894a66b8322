package com.taltatia.mortar;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * The splash screen's textured, white quad over the whole screen, showing the part of the texture
 * given in 0..1 texture units (left, right, bottom, top) so that the image keeps its shape. Drawn as a
 * 4-vertex triangle strip through ES1 client arrays or ES2 vertex attributes.
 */
public class Quad
{
	private static final int VERTEX_COUNT = 4;

	private int mGlesVersion;
	private FloatBuffer mPositions;
	private FloatBuffer mUVs;
	private FloatBuffer mColours;

	public Quad(int glesVersion, float left, float right, float bottom, float top)
	{
		mGlesVersion = glesVersion;

		// The whole screen in clip space (-1..1); the matrices are identity.
		mPositions = makeBuffer(new float[] { -1, -1,   -1, 1,   1, -1,   1, 1 });
		// Bitmap rows start at the top, so the screen's bottom edge takes the larger v.
		mUVs       = makeBuffer(new float[] { left, top,   left, bottom,   right, top,   right, bottom });
		mColours   = makeBuffer(new float[] { 1, 1, 1, 1,   1, 1, 1, 1,   1, 1, 1, 1,   1, 1, 1, 1 });
	}

	private static FloatBuffer makeBuffer(float[] values)
	{
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values);
		buffer.position(0);
		return buffer;
	}

	/**
	 * The attribute locations are used with ES2 only; one below 0 is not in the shader and is skipped.
	 */
	public void draw(GL10 gl, int posAttrib, int uvAttrib, int colourAttrib)
	{
		if (mGlesVersion < 2)
		{
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, mPositions);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mUVs);
			gl.glColorPointer(4, GL10.GL_FLOAT, 0, mColours);

			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, VERTEX_COUNT);

			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		}
		else
		{
			enableAttrib(posAttrib, 2, mPositions);
			enableAttrib(uvAttrib, 2, mUVs);
			enableAttrib(colourAttrib, 4, mColours);

			// glDrawArrays is the same call in ES1 and ES2.
			gl.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, VERTEX_COUNT);

			disableAttrib(posAttrib);
			disableAttrib(uvAttrib);
			disableAttrib(colourAttrib);
		}
	}

	private static void enableAttrib(int attrib, int size, FloatBuffer values)
	{
		if (attrib >= 0)
		{
			GLES20.glEnableVertexAttribArray(attrib);
			GLES20.glVertexAttribPointer(attrib, size, GLES20.GL_FLOAT, false, 0, values);
		}
	}

	private static void disableAttrib(int attrib)
	{
		if (attrib >= 0)
		{
			GLES20.glDisableVertexAttribArray(attrib);
		}
	}
}
