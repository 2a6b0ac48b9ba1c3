/*
 * Models one bubble on the field: its position, speeds, merge state and images. Movement is in
 * integer pixels scaled by v/c, and several methods store the scaled step in scaledDx or scaledDy
 * as a side effect, overwriting it on each call. tryMerge either merges two bubbles or swaps their
 * velocities, while collideWith always swaps them and may also merge. A merge happens only when
 * both bubbles share a column and neither is locked. init resets a bubble for reuse, and paint
 * picks images by state.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Bubble {
	public Image frontImage = null;
	public Image backImage = null;
	public Image burstImage = null;
	public Image frontFrames[] = null;
	public Image backFrames[] = null;
	public int frameIndex = 0;
	public int xShrinkDelay;
	public int yShrinkDelay;
	public int xTicks;
	public int yTicks;
	public int column;
	public int x = 0;
	public int y = 0;
	public int size;
	public int smallSize;
	public int bigSize;
	public int imageOffsetX = 0;
	public int imageOffsetY = 0;
	public int xSpeed;
	public int ySpeed;
	public int scaledDx;
	public int scaledDy;
	public int fallSpeed;
	public int shrinkStep = 0;
	/**
	 * 1 is the plain bubble; merges add the other bubble's state, and paint uses the smallSize
	 * images below 1 and the bigSize images above.
	 */
	public int state = 1;
	public long baseTime = 0L;
	public long spawnTime = 0L;
	public boolean locked = false;
	public boolean exploding = false;
	public boolean bouncing = true;
	public boolean frozen = false;
	public boolean pendingMerge = false;
	public boolean active;
	public boolean merged = false;
	public int mergeTimer = 0;
	public int frameCounter = 0;

	/**
	 * Resets motion and merge flags for reuse; scaledDx and scaledDy start at the unscaled speeds,
	 * and bouncing starts true so update first slides the bubble in.
	 */
	public final void init(int _x, int _y, int _xSpeed, int _ySpeed, int _size,
			int smallSize, int bigSize, long spawnTime) {
		this.spawnTime = spawnTime;
		baseTime = spawnTime;
		xTicks = yTicks = 0;
		x = _x;
		y = _y;
		xSpeed = _xSpeed;
		ySpeed = _ySpeed;
		scaledDx = xSpeed;
		scaledDy = ySpeed;
		size = _size;
		this.smallSize = smallSize;
		this.bigSize = bigSize;
		state = 1;
		merged = false;
		this.mergeTimer = 0;
		frozen = false;
		pendingMerge = false;
		active = true;
		bouncing = true;
		locked = false;
	}

	/**
	 * Moves y up toward t by shrinkStep*v/c and clamps at t, returning false once t is reached.
	 * Example: shrinkStep 4, v 3 and c 2 step 6 pixels, so y 20 becomes 14, then 8, clamped to 10
	 * with false.
	 */
	public final boolean shrinkHeight(int t, int v, int c) {
		boolean b = true;
		if (y > t) {
			scaledDy = (shrinkStep * v) / c;
			y -= scaledDy;
		}
		if (y <= t) {
			y = t;
			b = false;
		}
		return b;
	}

	/**
	 * Mirror of shrinkHeight, moving y down toward t.
	 */
	public final boolean growHeight(int t, int v, int c) {
		boolean b = true;
		if (y < t) {
			scaledDy = (shrinkStep * v) / c;
			y += scaledDy;
		}
		if (y >= t) {
			y = t;
			b = false;
		}
		return b;
	}

	/**
	 * Compares this bubble's centre, raised by the scaled shrink step, with b's centre advanced by
	 * b's scaled speeds, using this bubble's size for both. Within (size+2)^2 it clears
	 * pendingMerge, then either absorbs b, adding b's state and deactivating b, or swaps
	 * velocities. On return, scaledDx and scaledDy hold b's scaled speeds.
	 */
	public final boolean tryMerge(Bubble b, int v, int c) {
		boolean collides = false;
		int x1;
		scaledDx = (xSpeed * v) / c;
		x1 = x + size / 2;
		scaledDy = (shrinkStep * v) / c;
		int y1 = y + size / 2 - scaledDy;
		scaledDx = (b.xSpeed * v) / c;
		int x2 = b.x + size / 2 + scaledDx;
		scaledDy = (b.ySpeed * v) / c;
		int y2 = b.y + size / 2 + scaledDy;
		int dx = Math.abs(x1 - x2);
		int dy = Math.abs(y1 - y2);
		int distance = dx * dx + dy * dy;
		if (distance <= (size + 2) * (size + 2)) {
			if (pendingMerge) pendingMerge = false;
			if (column == b.column && !locked && !b.locked) {
				spawnTime = baseTime;
				state = state + b.state;
				merged = true;
				mergeTimer = 0;
				b.active = false;
			} else {
				int aux = xSpeed;
				xSpeed = b.xSpeed;
				b.xSpeed = aux;
				aux = ySpeed;
				ySpeed = b.ySpeed;
				b.ySpeed = aux;
			}
			collides = true;
		}
		return collides;
	}

	public final void bounceOffWalls(int left, int right, int top, int bottom) {
		// Each edge flips the speed only when the bubble is moving toward it, so a bubble already
		// past an edge is not flipped back every frame. Hitting the right edge also ends the
		// bouncing phase.
		if (x <= left && xSpeed < 0) {
			xSpeed *= -1;
		}
		if (x >= right && xSpeed > 0) {
			if (bouncing) bouncing = false;
			xSpeed *= -1;
		}
		if (y <= top && ySpeed < 0) {
			ySpeed *= -1;
		}
		if (y >= bottom && ySpeed > 0) {
			ySpeed *= -1;
		}
	}

	/**
	 * The positions are top-left corners. A hit is a squared distance within (size+1)^2.
	 */
	public final boolean collideWith(Bubble b, int v, int c) {
		// The merge goes the other way from tryMerge: when b waits to merge and the columns match,
		// b absorbs this bubble's state and this one is deactivated. Velocities are swapped on
		// every hit. Example: size 10 allows 121; offsets of 6 and 8 give 100, a hit.
		boolean collides = false;
		int x1;
		int y1;
		this.scaledDx = (xSpeed * v) / c;
		this.scaledDy = (ySpeed * v) / c;
		x1 = x + scaledDx;
		y1 = y + scaledDy;
		this.scaledDx = (b.xSpeed * v) / c;
		this.scaledDy = (b.ySpeed * v) / c;
		int x2 = b.x + scaledDx;
		int y2 = b.y + scaledDy;
		int dx = Math.abs(x1 - x2);
		int dy = Math.abs(y1 - y2);
		int distance = dx * dx + dy * dy;
		if (distance <= (size + 1) * (size + 1)) {
			if (bouncing) bouncing = false;
			if (b.pendingMerge) {
				b.pendingMerge = false;
				if (b.column == column && !b.locked && !locked) {
					spawnTime = baseTime;
					b.state = b.state + state;
					b.merged = true;
					b.mergeTimer = 0;
					active = false;
				}
			}
			if (b.bouncing) b.bouncing = false;
			int aux = xSpeed;
			xSpeed = b.xSpeed;
			b.xSpeed = aux;
			aux = ySpeed;
			ySpeed = b.ySpeed;
			b.ySpeed = aux;
			collides = true;
		}
		return collides;
	}

	/**
	 * While bouncing, the bubble slides right by fallSpeed until it reaches targetX.
	 */
	public final void update(int targetX, long timeDiff, int v, int c) {
		if (bouncing) {
			if (x >= targetX) {
				x = targetX;
				bouncing = false;
				return;
			}
			scaledDx = (fallSpeed * v) / c;
			x += scaledDx;
			return;
		}
		if (frozen) return;
		// Each speed drops by one when its tick counter reaches its delay, but only while it is
		// above 2, and the counter resets only on a drop. Example: xShrinkDelay 3 and xSpeed 5
		// reach 2 after nine calls and stay there.
		if (++xTicks >= xShrinkDelay) {
			if (xSpeed > 2) {
				xSpeed--;
				xTicks = 0;
			}
		}
		if (++yTicks >= yShrinkDelay) {
			if (ySpeed > 2) {
				ySpeed--;
				yTicks = 0;
			}
		}
		// Integer division truncates: speed 3 with v 1 and c 2 moves 1 pixel.
		scaledDx = (xSpeed * v) / c;
		scaledDy = (ySpeed * v) / c;
		x += scaledDx;
		y += scaledDy;
	}

	public final void paint(Graphics g) {
		int dx = 0;
		int dy = 0;
		int frame = 0;
		// Frame 1 of backFrames is used only when randomInRange returns 5; otherwise frame 0 is
		// used.
		if (GameField.randomInRange(0, 10) == 5) frame = 1;
		if (state == 1) {
			// The clip is one cell wide and the strip image is shifted left by column cells, so
			// only that column's cell shows.
			g.setClip(x, y, size, size);
			if (frontImage != null && !locked) {
				g.drawImage(frontImage, x - (column * size), y, 0);
				if (frame == 0) g.drawImage(backFrames[0],
						x + imageOffsetX, y + imageOffsetY, 0);
			} else {
				if (frontFrames != null && locked)
					g.drawImage(frontFrames[frameIndex - 3], x, y, 0);
			}
			return;
		}
		if (backImage == null) return;
		if (state < 1)
			g.setClip(x, y, smallSize, smallSize);
		else
			g.setClip(x, y, bigSize, bigSize);
		if (state < 1)
			g.drawImage(backImage, (x - (column * smallSize)), y, 0);
		else
			g.drawImage(burstImage, (x - (column * bigSize)), y, 0);
		// State 2 draws its overlay at x+1 and returns. States 3 and 4 have their own offsets, and
		// every other state, including those below 1, uses x+3, y+3.
		switch (state) {
		case 2: {
			dx = x + 1;
			dy = y;
			g.drawImage(backFrames[frame], dx, dy, 0);
			return;
		}
		case 3: {
			dx = x + 3;
			dy = y + 1;
			break;
		}
		case 4: {
			dx = x + 1;
			dy = y + 1;
			break;
		}
		default: {
			dx = x + 3;
			dy = y + 3;
		}
		}
		g.drawImage(backFrames[frame], dx, dy, 0);
	}
}
