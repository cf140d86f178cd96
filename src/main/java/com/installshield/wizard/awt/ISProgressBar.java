/*
 * Keeps a progress value clamped to 0 through 100 and paints it as a bar filling from the left
 * inside a one-pixel shadow border, asking for a repaint on each change.
 */
package com.installshield.wizard.awt;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.SystemColor;

/**
 * A bar that fills from the left in proportion to a progress of 0 to 100.
 */
public class ISProgressBar extends Canvas {
	private int progress=0;
	
	public void setProgress(int progress) {
		this.progress=Math.max(0, Math.min(100, progress));
		repaint();
	}
	
	public void paint(Graphics g) {
		Dimension d=getSize();
		g.setColor(SystemColor.textHighlight);
		// The multiply comes before the divide, so a 102-pixel-wide bar at 50 fills 100*50/100 =
		// 50 pixels and small values are not cut to zero.
		g.fillRect(1, 1, (d.width-2)*progress/100, d.height-2);
		g.setColor(SystemColor.controlShadow);
		g.drawRect(0, 0, d.width-1, d.height-1);
	}
	
	public Dimension getPreferredSize() {
		return new Dimension(100, 14);
	}
	
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}
}
