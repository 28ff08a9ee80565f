/*
 * Holds a stage's layered tile map and its camera. addLayer queues raw layer bytes, loadTileset
 * sets the tile size and image, and build fixes the layer arrays; all three come before drawing or
 * collision queries. updateCamera follows a target with a dead zone. drawLayers renders visible
 * tiles with per-layer parallax and blinking, and isBlocked answers collision queries against the
 * fifth layer. viewWidth and viewHeight are set from outside.
 */
package game;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class TileMap {
	int cameraX, cameraY;
	/**
	 * Per layer in add order: [0] scroll percent of camera movement, [1] blink phase, where 0
	 * means always shown.
	 */
	private int[][] layerParams;
	/**
	 * One byte per tile, row-major with mapCols per row; 0 means no tile.
	 */
	private byte[][] layerData;
	private int collisionLayer;
	public int mapCols, mapRows;
	private int tileWidth, tileHeight;
	private Image tileset;
	private Vector pendingLayers = new Vector();
	private Vector pendingParams = new Vector();
	int viewWidth,viewHeight;

	public final void addLayer(int stage, int layer, int scroll, int blinkPhase) {
		pendingLayers.addElement(readResource("tiles/stage"+String.valueOf(stage)+"_"+String.valueOf(layer)+".til"));
		// Only the first two slots are filled here.
		int[] params = new int[5];
		params[0]=scroll;
		params[1]=blinkPhase;
		pendingParams.addElement(params);
	}
	public final void loadTileset(int stage, int tileW, int tileH) {
		this.tileWidth = tileW;
		this.tileHeight = tileH;
		this.tileset = GameScreen.loadImage("tilesets/stage"+String.valueOf(stage)+".png");
	}
	public final void build(int stage, int mapW, int mapH, int startX, int startY) {
		this.cameraX=startX;
		this.cameraY=startY;
		this.mapCols = mapW;
		this.mapRows = mapH;
		// The fifth layer added (index 4) holds collision data and is never drawn.
		collisionLayer=5;
		layerData = new byte[pendingLayers.size()][];
		layerParams = new int[pendingLayers.size()][];
		for(int iter=1;iter<=pendingLayers.size();iter++) {
			layerData[iter-1]=(byte[])pendingLayers.elementAt(iter-1);
			layerParams[iter-1]=(int[])pendingParams.elementAt(iter-1);
		}
		pendingLayers.removeAllElements();
		pendingParams.removeAllElements();
	}
	/**
	 * The target moves freely inside a dead zone: the middle fifth horizontally and the middle
	 * third vertically. Past it, the camera moves an eighth of the overshoot, at least 1 and at
	 * most 50 per call. Example: viewWidth 240, cameraX 0, targetX 200 gives (200-144)/8 = 7, so
	 * cameraX becomes 7.
	 */
	public final void updateCamera(int targetX, int targetY, int scale) {
		if(targetX<cameraX+viewWidth*2/5)
			cameraX+=Math.min(-1, Math.max(((targetX-cameraX)-viewWidth*2/5)/8, -50) );
		if(targetX>cameraX+viewWidth*3/5)
			cameraX+=Math.max(1,Math.min(((targetX-cameraX)-viewWidth*3/5)/8, 50) );
		if(targetY<cameraY+viewHeight*1/3)
			cameraY+=Math.min(-1, Math.max(((targetY-cameraY)-viewHeight*1/3)/8, -50) );
		if(targetY>cameraY+viewHeight*2/3)
			cameraY+=Math.max(1, Math.min(((targetY-cameraY)-viewHeight*2/3)/8, 50) );

		// Keeps the camera inside the map, sized as 16-pixel tiles times scale.
		cameraX = Math.min((mapCols << 4) * scale - viewWidth, Math.max(0, cameraX));
		cameraY = Math.min((mapRows << 4) * scale - viewHeight, Math.max(0, cameraY));
	}
	public final void drawLayers(int stage, int blinkFrame, boolean prerender) {
		int tilesVisibleX = viewWidth / tileWidth+1;
		int tilesVisibleY = viewHeight / tileHeight+1;
		int tilesPerRow = tileset.getWidth() / tileWidth;

		for (int layer = 0; layer < layerData.length; layer++) {
			boolean drawLayer=false;
			// Detail 0 draws every layer live. Otherwise only the layers listed for the stage are
			// drawn live, and prerender draws the rest.
			if(GameScreen.detail==0)
				drawLayer=true;
			else {
				switch(stage) {
				case 1: if(layer==3) drawLayer=true; break;
				case 2: if(layer==2||layer==3) drawLayer=true; break;
				case 3: if(layer==1) drawLayer=true; break;
				case 4: if(layer==3) drawLayer=true; break;
				}
			}
			if (prerender) {
				drawLayer = !drawLayer;
			}
			if (drawLayer) {
				// Parallax: scroll 50 with cameraX 200 gives offsetX 100, clamped so the view
				// never passes the layer's edge.
				int offsetX = Math.min(mapCols * tileWidth - viewWidth, Math.max(0, cameraX * layerParams[layer][0] / 100));
				int offsetY = Math.min(mapRows * tileHeight - viewHeight, Math.max(0, cameraY * layerParams[layer][0] / 100));
				if (prerender) {
					// Prerendered layers ignore the camera and are centred on the map's middle.
					offsetX = mapCols * tileWidth / 2 - viewWidth / 2;
					offsetY = mapRows * tileHeight / 2 - viewHeight / 2;
				}
				int tileMinX = offsetX / tileWidth;
				int tileMinY = offsetY / tileHeight;
				// A negative sub-tile remainder shifts partly hidden tiles off the top-left edge;
				// the one extra row and column cover the opposite edge.
				int pixelStartX = -(offsetX % tileWidth);
				int pixelStartY = -(offsetY % tileHeight);
				int minTileX = Math.max(0, tileMinX);
				int minTileY = Math.max(0, tileMinY);

				// Blink phase 1 draws on even blinkFrame values and phase 2 on odd ones.
				if (layer != collisionLayer - 1 && (layerParams[layer][1] == 0 || blinkFrame % 2 == layerParams[layer][1] - 1)) {
					for (int row = minTileY; row <= Math.min(mapRows - 1, minTileY + tilesVisibleY); row++) {
						for (int col = minTileX; col <= Math.min(mapCols - 1, minTileX + tilesVisibleX); col++) {
							int tileIndex;
							// & 255 reads the byte as 0-255; tile value n uses tileset cell n-1,
							// counted row by row.
							if ((tileIndex = layerData[layer][row * mapCols + col] & 255) != 0) {
								int srcX = (tileIndex - 1) % tilesPerRow * tileWidth;
								int srcY = (tileIndex - 1) / tilesPerRow * tileHeight;
								if (prerender) {
									GameScreen.prerendered.getGraphics().drawRegion(tileset, srcX, srcY, tileWidth, tileHeight, 0, pixelStartX + (col - tileMinX) * tileWidth, pixelStartY + (row - tileMinY) * tileHeight, 0);
								} else {
									GameScreen.backGraphics.drawRegion(tileset, srcX, srcY, tileWidth, tileHeight, 0, pixelStartX + (col - tileMinX) * tileWidth, pixelStartY + (row - tileMinY) * tileHeight, 0);
								}
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Loads a whole resource under /res/ into memory; returns null when the resource can't be
	 * opened.
	 */
	private byte[] readResource(String rawFile) {
		byte[] buffer = null;
		InputStream in = null;
		try {
			buffer = new byte[(in=this.getClass().getResourceAsStream("/res/"+rawFile)).available()];
			in.read(buffer);
		} catch (Exception ex) {
		} finally {
			try { if (in != null) in.close(); } catch (Exception ex) {}
		}
		return buffer;
	}
	/**
	 * Converts world pixels to a tile; points outside the map count as open. The byte is signed,
	 * so only values 1-127 count as solid.
	 */
	public final boolean isBlocked(int worldX, int worldY) {
		int tileCol = worldX / tileWidth;
		int tileRow = worldY / tileHeight;
		if (tileCol >= 0 && tileRow >= 0 && tileCol < mapCols && tileRow < mapRows) {
			if (layerData[collisionLayer - 1][tileRow * mapCols + tileCol] > 0) {
				return true;
			}
		}
		return false;
	}
}
