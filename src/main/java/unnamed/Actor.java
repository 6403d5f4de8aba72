package unnamed;

import javax.microedition.lcdui.Graphics;

/** a walking figure on the city map: the hero or another player */
public final class Actor {
	/** actors created since the map was loaded */
	static int count;
	/** the newest other player, whose name is shown above it */
	private static Actor tracked;
	private static final ImageRenderer renderer = new ImageRenderer();

	int id;
	boolean phase;
	/** grid position */
	Cell tile;
	/** pixel position the actor walks to */
	Cell route;
	int x;
	int y;
	/** where the actor was last drawn on the screen */
	int screenX;
	int screenY;
	FrameAnimation sprite;
	Actor prev;
	Actor next;
	Actor drawNext;
	private String name;
	private byte direction;
	private boolean flip;
	private boolean walking;

	Actor(int id, int column, int row, int type, String name, boolean phase) {
		this.id = id;
		this.name = name;
		this.phase = phase;
		tile = new Cell(column, row);
		route = locate(tile);
		x = route.x;
		y = route.y;
		sprite = LevelLoader.getDataStore().createSprite(type);
		sprite.setSequence(0);
		if (id != GameSettings.getInstance().getUserId()) {
			tracked = this;
		}
		count++;
	}

	/** the pixel position of a grid cell (isometric, 32x16 tiles) */
	static Cell locate(Cell grid) {
		return new Cell((grid.x - grid.y) * 16, (grid.x + grid.y) * 8);
	}

	static void clearTracking() {
		tracked = null;
	}

	final MapTile getMapTile() {
		return LevelLoader.getInstance().getCurrentMap().tileAt(tile);
	}

	final Cell getCell() {
		return new Cell(x, y);
	}

	/** moves the actor to another cell of the grid; the caller sets the route to walk */
	final void moveTo(int column, int row) {
		TileGrid map = LevelLoader.getInstance().getCurrentMap();
		map.releaseTile(tile.x, tile.y);
		tile = new Cell(column, row);
		map.tileAt(tile).occupants++;
		relink(map);
	}

	/** another player took one step: 0 none, 1 row-1, 2 row+1, 3 column-1, 4 column+1 */
	final void setFacing(byte facing) {
		if (facing != 0) {
			flip = facing == 2 || facing == 3;
			moveTo(tile.x + deltaX(facing), tile.y + deltaY(facing));
			route = locate(tile);
		}
	}

	/** the keypad direction the hero walks in while it is held, 0 stops */
	final void setDirection(byte direction) {
		this.direction = direction;
	}

	final void update(long ms) {
		tick(ms);
	}

	/** walks and animates; true when the actor stepped onto a new cell */
	final boolean tick(long ms) {
		boolean stepped = false;
		if (direction != 0 && x == route.x && y == route.y) {
			int column = tile.x + deltaX(direction);
			int row = tile.y + deltaY(direction);
			flip = direction == 2 || direction == 3;
			if (LevelLoader.getInstance().getCurrentMap().canMove(column, row, direction)) {
				moveTo(column, row);
				route = locate(tile);
				stepped = true;
			}
		}
		int dx = route.x - x;
		int dy = route.y - y;
		int distance = Math.abs(dx) + Math.abs(dy);
		if (distance > 0) {
			int amount = (int)(ms * sprite.speed);
			x = approach(x, route.x, Math.abs(dx) * amount / distance);
			y = approach(y, route.y, Math.abs(dy) * amount / distance);
		}
		boolean moving = x != route.x || y != route.y;
		if (moving != walking) {
			walking = moving;
			sprite.setSequence(walking ? 1 : 0);
		}
		if (sprite.duration > 0) {
			for (sprite.elapsed += ms; sprite.elapsed >= sprite.duration; sprite.elapsed -= sprite.duration) {
				sprite.nextFrame();
			}
		}
		return stepped;
	}

	final void draw(Graphics graphics) {
		screenX = x - Camera.scrollX;
		screenY = y - Camera.scrollY;
		ImageRenderer.graphics = graphics;
		sprite.draw(renderer, screenX, screenY, flip);
		if (this == tracked && name != null) {
			graphics.setColor(0xFFFFFF);
			graphics.drawString(name, screenX, screenY - sprite.offsetY, Graphics.HCENTER | Graphics.BOTTOM);
		}
	}

	/** keeps the entity list ordered by the depth of each actor's cell */
	private void relink(TileGrid map) {
		short depth = getMapTile().depth;
		while (next != null && next.getMapTile().depth < depth) {
			Actor following = next;
			following.prev = prev;
			if (prev != null) {
				prev.next = following;
			} else {
				map.setEntityHead(following);
			}
			next = following.next;
			if (next != null) {
				next.prev = this;
			}
			following.next = this;
			prev = following;
		}
		while (prev != null && prev.getMapTile().depth > depth) {
			Actor previous = prev;
			previous.next = next;
			if (next != null) {
				next.prev = previous;
			}
			prev = previous.prev;
			if (prev != null) {
				prev.next = this;
			} else {
				map.setEntityHead(this);
			}
			previous.prev = this;
			next = previous;
		}
	}

	private static int deltaX(byte direction) {
		return direction == 3 ? -1 : direction == 4 ? 1 : 0;
	}

	private static int deltaY(byte direction) {
		return direction == 1 ? -1 : direction == 2 ? 1 : 0;
	}

	private static int approach(int from, int to, int amount) {
		if (from < to) {
			return Math.min(from + Math.max(amount, 1), to);
		}
		return Math.max(from - Math.max(amount, 1), to);
	}
}
