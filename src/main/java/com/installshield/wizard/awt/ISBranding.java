/*
 * Draws a signature string with a one-pixel shadow, then an etched horizontal line running to the
 * right. Its fixed size is computed lazily from font metrics on the first paint or size query.
 */
package com.installshield.wizard.awt;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.SystemColor;

public class ISBranding extends Canvas {
	public static int SPACING=5;
	private String signature="";
	private Dimension size=null;
	private int height=-1;
	private int ascent=-1;
	private int sigWidth=-1;
	
	/**
	 * With a null signature no metrics are taken: height becomes 3 and sigWidth stays -1, so the
	 * line starts at x 4.
	 */
	private void initialize() {
		if (signature!=null) {
			FontMetrics fm=getFontMetrics(getFont());
			height=fm.getHeight();
			ascent=fm.getAscent();		
			sigWidth=fm.stringWidth(signature);
		} else {
			height=3;
		}
		size=new Dimension(signature!=null ? 640 : 600, height);
	}

	public ISBranding(String signature) {
		this.signature=signature;
	}

	public void paint(Graphics g) {
		Dimension d=getSize();
		if (size==null) {
			initialize();
		}
		
		initializeColor(g);
				
		int y1=height/2;
		
		g.setColor(SystemColor.control);
		// The line sits at half the height, SPACING pixels after the signature.
		g.draw3DRect(sigWidth+SPACING,y1,d.width,1,false);
		

		g.setColor(SystemColor.textHighlightText);
		// Drawn twice, one pixel apart, for a shadow; a blank signature is skipped.
		if (signature!=null && signature.trim().length()>0)
			g.drawString(signature,1,ascent);

		g.setColor(SystemColor.controlShadow);
		if (signature!=null && signature.trim().length()>0)
			g.drawString(signature,0,ascent-1);
	}
	
	public Dimension getMinimumSize() {
		if (size==null) {
			initialize();
		}
		
		return size;
	}
	
	public Dimension getPreferredSize() {
		return getMinimumSize();
	}
	
	private void initializeColor(Graphics g) {
		Color c=getForeground();
		int total=c.getRed()+c.getGreen()+c.getBlue();
		// Sums of 0 and 765 mean pure black and pure white, replaced by dark and light gray.
		if (total==0) {
			g.setColor(new Color(51,51,51));
		} else if (total==765) {
			g.setColor(new Color(204,204,204));
		} else {
			g.setColor(c);
		}
	}
}
