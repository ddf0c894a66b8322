/*
 * Checks SplashScreen's drawing on both GL ES paths against a GL10 proxy that records each call by
 * name. With the default engine reporting ES2, the splash makes one texture, reuses it across
 * frames, draws without vertex pointers, and sends its pixels to the engine only after a render
 * has loaded them. Es1Engine reports version 1, which makes the splash draw a quad from client
 * arrays; the proxy keeps the texture coordinates of that quad.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import engine.EngineLog;
import engine.ShadowNativeGameLib;

import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
	/**
	 * Overrides GLESVersion alone, so every other native call behaves as in the base shadow.
	 */
	@Implements(NativeGameLib.class)
	public static class Es1Engine extends ShadowNativeGameLib {
		@Implementation
		protected static int GLESVersion() {
			return 1;
		}
	}

	private final List<String> calls = new ArrayList<String>();
	private float[] uvs;
	private SplashScreen splash;

	// The renderer's GL10: records each call, names textures, keeps the ES1 texture coordinates.
	private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, method, args) -> {
		// Names in call order, counted by count().
		calls.add(method.getName());
		// args[1] is the output array of glGenTextures, so the splash gets texture name 5.
		if (method.getName().equals("glGenTextures")) {
			((int[]) args[1])[0] = 5;
		} else if (method.getName().equals("glTexCoordPointer")) {
			// Duplicated so that reading the coordinates leaves the splash's own buffer position
			// untouched.
			FloatBuffer buffer = ((FloatBuffer) args[3]).duplicate();
			uvs = new float[buffer.remaining()];
			buffer.get(uvs);
		}
		return null;
	});

	@Before
	public void setUp() {
		EngineLog.clear();
		splash = new SplashScreen(RuntimeEnvironment.getApplication(), R.raw.splash_image);
	}

	private int count(String call) {
		return Collections.frequency(calls, call);
	}

	@Test
	public void es2RenderCreatesTextureOnceAndHandsPixelsToEngine() {
		splash.SetStartupTexture();
		// Before any render there are no pixels, so nothing is sent.
		assertTrue(EngineLog.startingWith("NativeGameLib.SetStartupTexture").isEmpty());
		splash.Render(gl);
		splash.Render(gl);
		// Two renders and one texture: the texture is kept between frames.
		assertEquals(1, count("glGenTextures"));
		assertEquals(2, count("glDrawArrays"));
		assertEquals(0, count("glVertexPointer"));
		splash.SetStartupTexture();
		String sent = EngineLog.startingWith("NativeGameLib.SetStartupTexture").get(0);
		assertTrue(sent, sent.startsWith("NativeGameLib.SetStartupTexture([") && sent.endsWith("], 64, 32, false)"));
		// The entry splits on commas into one piece per pixel plus three for width, height and the
		// flag, so 2048 pixels give 2051 pieces.
		assertEquals(64 * 32, sent.split(",").length - 3);
		splash.ReleaseResources(gl);
		assertEquals(1, count("glDeleteTextures"));
		// After release, the next render must create a new texture.
		splash.Render(gl);
		assertEquals(2, count("glGenTextures"));
	}

	@Test
	@Config(shadows = Es1Engine.class)
	public void es1RenderDrawsLetterboxedQuadFromClientArrays() {
		splash.SetScreenSize(480, 320);
		splash.Render(gl);
		assertEquals(1, count("glTexEnvf"));
		assertEquals(1, count("glDrawArrays"));
		// 64x32 image (as 1024x512) on 480x320: 0.125..0.875 of the texture across, all of its height.
		assertArrayEquals(new float[] { 0.125f, 1, 0.125f, 0, 0.875f, 1, 0.875f, 0 }, uvs, 1e-6f);
		// At 480x120 (4:1) the screen is wider than the 2:1 image, so the full width shows and 2/4
		// of the height, centred: 0.25 to 0.75.
		splash.SetScreenSize(480, 120);
		splash.Render(gl);
		assertArrayEquals(new float[] { 0, 0.75f, 0, 0.25f, 1, 0.75f, 1, 0.25f }, uvs, 1e-6f);
	}
}
