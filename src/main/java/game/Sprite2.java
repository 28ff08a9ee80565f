/*
 * Represents one animated sprite cut from a sheet of equal-size frames, with the world position,
 * health and action state that the enemy classes read and write directly. Frame sequences are
 * registered with addSequence, fixed by buildSequences, then chosen and stepped by animate, which
 * sets the cell that draw renders. probeTerrain and overlaps give collision tests against the tile
 * map and against other sprites, measured from posX/posY offset by the anchor.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Sprite2 {
	/**
	 * 1 for right, -1 for left; left-facing frames sit in the second half of the sheet.
	 */
	int facing;
	/**
	 * Offset from the frame's top-left corner to posX/posY. It is subtracted when drawing and when
	 * finding box centres in overlaps.
	 */
	private int anchorX, anchorY;
	private Vector frameList = new Vector();
	private int[][] frames;
	int animState;
	int actionTimer = 0;
	int posX = 0, posY = 0;
	int[] path;
	private int frameTick = 0;
	int travelled = 0;
	int step = 1;
	long timeMark = 0L;
	int health;
	boolean hurt;
	private int collisionHeight;
	private int hitMargin=0;
	private Image sheet;
	private int frameWidth;
	int frameHeight;
	private int frameCount;
	private int[] currentSeq;
	/**
	 * frameIndex points into currentSeq; drawIndex is the resulting sheet cell, counted row by row
	 * using columns.
	 */
	private int frameIndex, columns, drawIndex;
	boolean visible;

	public Sprite2(Image sheet, int frameWidth, int frameHeight, int anchorX, int anchorY, int startX, int startY, int[] path) {
		this.sheet = sheet;
		this.reset();
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.columns = sheet.getWidth() / frameWidth;
		// Example: a 160x64 sheet of 16x32 frames gives 10 columns, 2 rows and 20 frames.
		this.frameCount = sheet.getWidth() / frameWidth * (sheet.getHeight() / frameHeight);
		// Collision probes are pulled in from the frame edge by this margin.
		this.hitMargin=3*GameScreen.scale;
		this.collisionHeight=frameHeight;
		this.anchorX = anchorX;
		this.anchorY = anchorY;
		this.posX = startX;
		this.posY = startY;
		this.path = path;
	}
	public final void reset() {
		this.drawIndex = 0;
		this.visible = true;
		this.frameIndex = 0;
		this.facing = 1;
		this.animState = 0;
		this.actionTimer = 0;
		this.travelled = 0;
		this.step = 1;
		this.timeMark = 0L;
		this.hurt = false;
	}

	/**
	 * Tests one probe point against the collision layer. Mode 1 is just below the feet, 2 one step
	 * ahead at foot level, 3 at foot level, 4 6*scale behind and 5 at mid-height; any other mode
	 * returns false.
	 */
	public final boolean probeTerrain(int mode) {
		switch(mode) {
		case 1:
			return(GameScreen.map.isBlocked(this.posX-hitMargin, this.posY+GameScreen.scale+collisionHeight-hitMargin));
		case 2:
			return(GameScreen.map.isBlocked(this.posX-hitMargin+(GameScreen.scale+1)*this.facing, this.posY+collisionHeight-hitMargin));
		case 3:
			return(GameScreen.map.isBlocked(this.posX, this.posY+collisionHeight-hitMargin));
		case 4:
			return(GameScreen.map.isBlocked(this.posX-hitMargin-6*GameScreen.scale*this.facing,this.posY+collisionHeight-hitMargin));
		case 5:
			return(GameScreen.map.isBlocked(this.posX, this.posY+collisionHeight/2));
		}
		return(false);
	}
	/**
	 * Compares frame centres, found as position minus anchor plus a fraction of the size. The
	 * tests are not symmetric because this and other play different roles. Mode 1 needs this
	 * sprite's bottom, raised by 3*hitMargin, within 2 px of other's top. Mode 4 also requires
	 * other to be on the side this sprite faces.
	 */
	public final boolean overlaps(Sprite2 other, int mode) {
		switch(mode) {
		case 1:
			if(Math.abs((this.posX-this.anchorX+this.frameWidth/2) - (other.posX-other.anchorX+other.frameWidth/2)) < Math.max(this.frameWidth/2, other.frameWidth/2))
				if(Math.abs((this.posY-this.anchorY+this.frameHeight-3*hitMargin) - (other.posY-other.anchorY)) < 2)
					return(true);
			break;
		case 2:
			if(Math.abs((this.posX-this.anchorX+this.frameWidth/3) - (other.posX-other.anchorX+other.frameWidth/3)) < Math.min(this.frameWidth/3, other.frameWidth/3))
				if(Math.abs((this.posY-this.anchorY+this.frameHeight/2) - (other.posY-other.anchorY+other.frameHeight/2)) < Math.max(this.frameHeight/2, other.frameHeight/2))
					return(true);
			break;
		case 3:
			if(Math.abs((this.posX-this.anchorX+this.frameWidth/3) - (other.posX-other.anchorX+other.frameWidth/3)) < Math.min(this.frameWidth/3, other.frameWidth/3))
				if(Math.abs((this.posY-this.anchorY+this.frameHeight/2) - (other.posY-other.anchorY+other.frameHeight/2)) < Math.max(this.frameHeight/4, other.frameHeight/2))
					return(true);
			break;
		case 4:
			if(Math.abs((this.posX-this.anchorX+this.frameWidth/2) - (other.posX-other.anchorX+other.frameWidth/2)) < Math.max(this.frameWidth/2, other.frameWidth/2))
				if(Math.abs((this.posY-this.anchorY+this.frameHeight/2) - (other.posY-other.anchorY+other.frameHeight/2)) < other.frameHeight/2)
					if (this.facing == 1 && this.posX < other.posX ||this.facing == -1 && this.posX > other.posX)
						return (true);
			break;
		case 5:
			if(Math.abs((this.posX-this.anchorX+this.frameWidth/2) - (other.posX-other.anchorX+other.frameWidth/2)) < Math.max(this.frameWidth/2, other.frameWidth/2))
				if(Math.abs((this.posY-this.anchorY+this.frameHeight/2) - (other.posY-other.anchorY+other.frameHeight/2)) < Math.max(this.frameHeight/4, other.frameHeight/2))
					return(true);
			break;
		}
		return(false);
	}
	public final void addSequence(int[] sequence) {
		this.frameList.addElement(sequence);
	}
	/**
	 * Must run once, after all addSequence calls; afterwards frameList is null, so addSequence
	 * would throw. Sequence n is stored at index n-1.
	 */
	public final void buildSequences() {
		this.frames = new int[this.frameList.size()][];

		for(int i = 0; i < this.frames.length; ++i) {
			this.frames[i] = (int[])this.frameList.elementAt(i);
		}

		this.frameList.removeAllElements();
		this.frameList = null;
	}
	public final void setPosition(int x, int y) {
		this.posX = x;
		this.posY = y;
	}
	/**
	 * Needs a sequence already chosen by animate; from index 0 it wraps to the last frame.
	 */
	public final void rewindFrame() {
		this.frameIndex = (this.frameIndex-1+this.currentSeq.length) % this.currentSeq.length;
	}
	/**
	 * A new state always switches to the given sequence and restarts at frame 0. Repeating the
	 * same state ignores the sequence and advances one frame every tickPeriod calls, stopping at
	 * the last frame unless loop is set. Passing 0 as sequence or dir keeps the current one.
	 * Example: with 20 frames, frame 3 facing -1 draws cell 13.
	 */
	public final void animate(int sequence, int dir, int state, int tickPeriod, boolean loop) {
		if (dir != 0) {
			this.facing = dir;
		}
		if (sequence != 0) {
			if(this.animState!=state) {
				this.animState=state;
				this.currentSeq=this.frames[sequence-1];
				this.frameIndex=0;
			} else if(this.frameTick==0 && (loop || this.frameIndex<this.currentSeq.length-1))
				this.frameIndex=(this.frameIndex+1)%this.currentSeq.length;
		}
		// tickPeriod must not be zero; with 1, frameTick stays 0 and the frame advances on every
		// call.
		this.frameTick = (this.frameTick+1) % tickPeriod;
		this.drawIndex = this.currentSeq[this.frameIndex];
		if(this.facing==-1)
			this.drawIndex+=this.frameCount/2;
	}
	/**
	 * Skipped until animate has chosen a sequence; sprites more than 50*scale outside the view are
	 * not drawn.
	 */
	public final void draw() {
		if (this.currentSeq != null && this.visible) {
			if(this.posX>GameScreen.map.cameraX-GameScreen.scale*50 && this.posX<GameScreen.map.cameraX+GameScreen.screenWidth+GameScreen.scale*50 && this.posY>GameScreen.map.cameraY-GameScreen.scale*50 && this.posY<GameScreen.map.cameraY+GameScreen.screenHeight+GameScreen.scale*50)
				GameScreen.backGraphics.drawRegion(this.sheet, this.drawIndex%this.columns*this.frameWidth, this.drawIndex/this.columns*this.frameHeight, this.frameWidth, this.frameHeight, 0, this.posX-GameScreen.map.cameraX-anchorX, this.posY-GameScreen.map.cameraY-anchorY, 0);
		}
	}
}
