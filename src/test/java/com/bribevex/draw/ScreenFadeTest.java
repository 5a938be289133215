/*
 * Checks the ScreenFade overlay over a white 40×30 raster, and checks Rasterizer2D's clipping and
 * alpha blending. ScreenFade keeps static state across starts, so reset runs after each test.
 */
package com.bribevex.draw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ScreenFadeTest {

	private final int[] raster = new int[40 * 30];

	@AfterEach
	void reset() {
		ScreenFade.reset();
	}

	/**
	 * Each frame refills the raster with white and binds it again, so only the fade's darkening
	 * shows; initDrawingArea takes the height before the width.
	 */
	private void frame() {
		java.util.Arrays.fill(raster, 0xFFFFFF);
		Rasterizer2D.initDrawingArea(30, 40, raster);
		ScreenFade.render();
	}

	@Test
	void fadeInStartsBlackAndFadeOutStartsClear() {
		ScreenFade.start(ScreenFade.MODE_IN, 60_000);
		frame();
		assertTrue((raster[0] & 0xFF) < 4, "fade-in begins fully dark");
		assertTrue((raster[40 * 30 - 1] & 0xFF) < 4, "over the whole raster");

		ScreenFade.start(ScreenFade.MODE_OUT, 60_000);
		frame();
		assertTrue((raster[0] & 0xFF) > 250, "fade-out begins clear");
	}

	@Test
	void finishedFadeInEndsTheEffect() throws InterruptedException {
		// A one-millisecond fade is over after the 5 ms sleep, so render leaves the raster alone
		// and opacity falls to 0.
		ScreenFade.start(ScreenFade.MODE_IN, 1);
		Thread.sleep(5);
		frame();
		assertEquals(0xFFFFFF, raster[0]);
		assertEquals(0, ScreenFade.opacity());
	}

	@Test
	void drawingStaysInsideTheClip() {
		java.util.Arrays.fill(raster, 0);
		Rasterizer2D.initDrawingArea(30, 40, raster);
		// The asserts show the clip covers rows 5 to 19 and columns 10 to 29: bottom 20 and right
		// 30 are exclusive, top 5 and left 10 inclusive.
		Rasterizer2D.setDrawingArea(20, 10, 30, 5);
		Rasterizer2D.drawBox(0, 0, 40, 30, 0x123456);
		assertEquals(0, raster[4 * 40 + 10]);
		assertEquals(0x123456, raster[5 * 40 + 10]);
		assertEquals(0x123456, raster[19 * 40 + 29]);
		assertEquals(0, raster[19 * 40 + 30]);
		assertEquals(0, raster[20 * 40 + 29]);
		Rasterizer2D.drawTransparentBox(0, 0, 40, 30, 0x000000, 128);
		// Black at alpha 128 over 0x123456 halves each channel: 0x12 becomes 0x09, 0x34 becomes
		// 0x1A and 0x56 becomes 0x2B.
		assertEquals(0x091A2B, raster[10 * 40 + 15]);
	}
}
