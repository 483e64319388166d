package com.cyvivik.zbox.wget;

class ProgressTicker implements Runnable {
	final ProgressBarRoundRectL2R slvCircle;

	ProgressTicker(ProgressBarRoundRectL2R slvCircle) {
		this.slvCircle = slvCircle;
	}

	@Override
	public void run() {
		slvCircle.arcStart += slvCircle.angleStep;
		// Past 180 the outline is fully yellow, so restart from progressAngle.
		if (slvCircle.arcStart > 180) {
			slvCircle.arcStart = slvCircle.progressAngle;
		}
		slvCircle.invalidate();
	}
}
