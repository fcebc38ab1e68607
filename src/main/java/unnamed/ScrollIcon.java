/*
 * Moves one icon rightward along a row at a fixed y. Index 1 picks icons[1] at speed 1, and any
 * other index picks defaultIcon at speed 2. Past limitX the icon restarts just off the left edge.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ScrollIcon {

	public Image icon;
	public int offsetX;
	public int speed;
	public int limitX;
	public int posY;

	public ScrollIcon(byte index, int startX, int posY, int maxX, int unused) {
		this.icon = index == 1 ? Game.canvas.icons[1] : Game.canvas.defaultIcon;
		this.speed = index == 1 ? 1 : 2;
		this.offsetX = startX;
		this.posY = posY;
		this.limitX = maxX;
	}

	public final void draw() {
		Gfx.drawImageAt(this.icon, offsetX, this.posY, 0);
	}

	public final void scroll() {
		offsetX = offsetX + this.speed;
		if (offsetX > limitX) {
			offsetX = -(this.icon.getWidth());
		}
	}
}
