/*
 * One animation frame: advances the bar's arcStart by angleStep, wraps it back to progressAngle
 * once past 180, and requests a redraw.
 */
package com.cyvivik.zbox.wget;

class ProgressTicker implements Runnable {
	final ProgressBarRoundRectL2R progressBar;

	ProgressTicker(ProgressBarRoundRectL2R progressBar) {
		this.progressBar = progressBar;
	}

	@Override
	public void run() {
		progressBar.arcStart += progressBar.angleStep;
		if (progressBar.arcStart > 180) {
			progressBar.arcStart = progressBar.progressAngle;
		}
		progressBar.invalidate();
	}
}
