/*
 * Holds one level's tile array, its layers of sprite groups, and the actors on it. Each actor sits
 * in a doubly linked list ordered by tile depth, and remote actors are also keyed by id in a
 * hashtable. placeEntity stamps remote actors with a phase flag, and sweep drops those not stamped
 * since the last toggle. update advances the mapped actors and scrolls the camera toward the hero.
 * render draws layers with index 9999 and up first, then interleaves actors with the lower layers
 * by depth. Sprite groups live in a static list shared by all grids, and reset tears everything
 * down.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TileGrid
{
	private int columns;
	private int rows;
	private Actor hero;
	private Actor drawHead;
	private Actor entityHead;
	private Actor sortedHead;
	private MapTile[][] tiles;
	private Zone[] zones;
	private BytePair[] links;
	private MapLayer[] layers;
	private static SpriteGroup spriteGroups;
	private Camera camera;
	private Hashtable entityMap;
	private boolean phase;
	private int addedLayers;
	private Random random;
	private Vector zoneList;

	private TileGrid(int levelCount, MapTile[][] tiles, int columns, int rows)
	{
		this.columns = 0;
		this.rows = 0;
		this.entityHead = null;
		this.drawHead = null;
		this.layers = null;
		// There are two layer slots per level, and addLayer fills them in call order.
		this.layers = new MapLayer[levelCount << 1];
		LevelLoader.getInstance();
		this.addedLayers = 0;
		this.tiles = tiles;
		this.columns = columns;
		this.rows = rows;
		this.entityMap = new Hashtable();
		this.camera = new Camera();
		// This starting camera centre holds until spawnHero recentres on the hero's cell.
		this.camera.centerOn((short)10, (short)-30);
		this.random = new Random();
	}

	public final void setZones(Zone[] zones)
	{
		this.zones = zones;
	}

	public final void setLinks(BytePair[] links)
	{
		this.links = links;
	}

	/**
	 * Lowers the occupant count of the actor's tile and unlinks the actor from the depth list,
	 * moving the head when the actor is first. Any exception is swallowed.
	 */
	private void removeEntity(Actor actor)
	{
		this.tiles[actor.tile.x][actor.tile.y].occupants--;
		Actor.clearTracking();

		try
		{
			Actor previous = actor.prev;
			Actor following = actor.next;
			if(this.entityHead == actor)
			{
				this.entityHead = actor.next;
				if(following != null)
				{
					following.prev = null;
				}

				return;
			}

			if(previous != null)
			{
				previous.next = following;
			}

			if(following != null)
			{
				following.prev = previous;
			}

		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Raises the tile's occupant count and walks the list to the first actor with a greater tile
	 * depth, inserting in front of it. Equal depths go after existing ones, so for depths 2,5,5,8
	 * a new 5 lands between the second 5 and 8.
	 */
	public final void addEntity(Actor actor)
	{
		this.tiles[actor.tile.x][actor.tile.y].occupants++;

		Actor current = this.entityHead;
		Actor previous = null;

		// keep the list ordered by depth
		while(current != null)
		{
			int depth = actor.getMapTile().depth;
			if(current.getMapTile().depth > depth)
			{
				actor.next = current;
				actor.prev = current.prev;
				current.prev = actor;
				break;
			}

			previous = current;
			current = current.next;
		}

		if(previous != null)
		{
			previous.next = actor;
			actor.prev = previous;
		}
		else
		{
			this.entityHead = actor;
		}

	}

	public final Cell randomFreeCell()
	{
		// Starts at a random cell and scans forward along columns, wrapping to the next row and
		// then back to row 0. At least one non-null tile must exist, or the scan never ends.
		int column = Math.abs(this.random.nextInt()) % this.columns;
		int row = Math.abs(this.random.nextInt()) % this.rows;

		while(this.tiles[column][row] == null)
		{
			++column;
			if(column >= this.columns)
			{
				column = 0;

				++row;
				if(row >= this.rows)
				{
					row = 0;
				}
			}
		}

		return new Cell(column, row);
	}

	public final MapTile tileAt(Cell cell)
	{
		// Out-of-range cells surface as a caught exception and give null.
		try
		{
			return this.tiles[cell.x][cell.y];
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public final void addLayer(String name, int index)
	{
		// The layer only records its index, and it is appended after the ones already added.
		MapLayer layer = new MapLayer(index);
		this.layers[this.addedLayers++] = layer;
	}

	public static SpriteGroup findSpriteGroup(short groupId)
	{
		// Returns the first match. createSpriteGroup prepends, so the newest group with a repeated
		// id is found.
		for(SpriteGroup group = spriteGroups; group != null; group = group.next)
		{
			if(group.groupId == groupId)
			{
				return group;
			}
		}

		return null;
	}

	public static SpriteGroup createSpriteGroup(short groupId, int count, int originX, int originY)
	{
		SpriteGroup group = new SpriteGroup(groupId, count, originX, originY);
		group.next = spriteGroups;
		spriteGroups = group;
		return group;
	}

	/**
	 * Prepends a node to every added layer with this index and widens that layer's bounds to hold
	 * the group placed at x,y. For group bounds left -4, top -10, right 12, bottom 0 at (100,50),
	 * the covered box is 96..112 by 40..50.
	 */
	public final void attachSpriteGroup(int layerIndex, short x, short y, SpriteGroup group)
	{
		try
		{
			for(int index = 0; index < this.addedLayers; ++index)
			{
				if(this.layers[index] != null && this.layers[index].index == layerIndex)
				{
					LayerNode node = new LayerNode(this, x, y, group);

					node.next = this.layers[index].nodes;
					this.layers[index].nodes = node;

					// grow the layer bounds to cover the new node
					short left = (short)(node.group.bounds.left + x);
					short top = (short)(node.group.bounds.top + y);
					short right = (short)(left + (node.group.bounds.right - node.group.bounds.left));
					short bottom = (short)(top + (node.group.bounds.bottom - node.group.bounds.top));

					if(this.layers[index].bounds.left > left)
					{
						this.layers[index].bounds.left = left;
					}

					if(this.layers[index].bounds.right < right)
					{
						this.layers[index].bounds.right = right;
					}

					if(this.layers[index].bounds.top > top)
					{
						this.layers[index].bounds.top = top;
					}

					if(this.layers[index].bounds.bottom < bottom)
					{
						this.layers[index].bounds.bottom = bottom;
					}
				}
			}

		}
		catch (Exception e)
		{
		}
	}

	/**
	 * This is the only way to build a grid, since the constructor is private.
	 */
	public static TileGrid create(int levelCount, MapTile[][] tiles, int columns, int rows)
	{
		return new TileGrid(levelCount, tiles, columns, rows);
	}

	/**
	 * Returns false when the cell is off the grid, empty, or has more than 4 occupants. Otherwise
	 * each direction 1 to 4 checks its own wall bit (4, 1, 2 and 8 in turn), and any other
	 * direction value passes.
	 */
	final boolean canMove(int column, int row, byte direction)
	{
		if(column >= 0 && column < this.columns && row >= 0 && row < this.rows)
		{
			if(this.tiles[column][row] == null)
			{
				return false;
			}
			else if(this.tiles[column][row].occupants > 4)
			{
				return false;
			}
			else
			{
				// each direction is blocked by its own wall bit
				byte walls = this.tiles[column][row].walls;
				switch(direction)
				{
				case 1:
					if((walls & 4) != 0)
					{
						return false;
					}
					break;
				case 2:
					if((walls & 1) != 0)
					{
						return false;
					}
					break;
				case 3:
					if((walls & 2) != 0)
					{
						return false;
					}
					break;
				case 4:
					if((walls & 8) != 0)
					{
						return false;
					}
				}

				return true;
			}
		}
		else
		{
			return false;
		}
	}

	public final void reset()
	{
		// The order matters: layers and their nodes go first, then the images of every static
		// sprite group are released. Because that list is static, this affects every grid.
		// Afterwards the layers, tiles and camera are null, so the grid can't render again.
		this.entityMap.clear();
		this.hero = null;

		int index;
		for(index = 0; index < this.addedLayers; ++index)
		{
			MapLayer layer = this.layers[index];
			layer.bounds = null;
			if(layer.nodes != null)
			{
				layer.nodes.dispose();
				layer.nodes = null;
			}

			this.layers[index] = null;
		}

		this.layers = null;
		this.addedLayers = 0;
		// Actor.count is zeroed here along with the rest of the level state.
		Actor.count = 0;

		for(SpriteGroup group = spriteGroups; group != null; group = group.next)
		{
			for(index = 0; index < group.images.length; ++index)
			{
				if(group.images[index] != null)
				{
					Resources.release(group.images[index]);
					group.images[index] = null;
				}
			}
		}

		spriteGroups = null;
		this.tiles = null;
		this.zones = null;
		this.links = null;
		this.drawHead = null;

		Actor following;
		// Each link is cut so the old actors no longer reference each other.
		for(Actor actor = this.entityHead; actor != null; actor = following)
		{
			following = actor.next;
			actor.next = null;
			actor.prev = null;
		}

		this.entityHead = null;
		this.camera = null;
	}

	public final void update(long time)
	{
		// Only actors in entityMap are updated. spawnHero doesn't put the hero there.
		Enumeration actors = this.entityMap.elements();

		while(actors.hasMoreElements())
		{
			Actor actor = (Actor)actors.nextElement();
			actor.update(time);
		}

		if(this.hero != null)
		{
			try
			{
				Cell heroCell = this.hero.getCell();
				Camera.scrollToward(heroCell.x, heroCell.y);
			}
			catch (Exception e)
			{
			}

		}
	}

	public final void render(Graphics graphics)
	{
		++SpriteGroup.renderCount;
		// Culling keeps only layers whose bounds overlap the 240 by 320 view at Camera.scrollX and
		// scrollY.
		Camera.getViewport();
		// drawHead is a cursor over the depth list that the second layer pass consumes.
		this.drawHead = this.entityHead;

		int index;
		LayerNode node;
		// The first pass draws layers with index 9999 and up, with no actors mixed in.
		for(index = 0; index < this.layers.length; ++index)
		{
			if(this.layers[index].index >= 9999 && this.layers[index].bounds.bottom - Camera.scrollY >= 0 && this.layers[index].bounds.top - Camera.scrollY <= 320 && this.layers[index].bounds.right - Camera.scrollX >= 0 && this.layers[index].bounds.left - Camera.scrollX <= 240)
			{
				try
				{
					for(node = this.layers[index].nodes; node != null; node = node.next)
					{
						if(node.group != null)
						{
							node.group.draw(graphics, node.originX - Camera.scrollX, node.originY - Camera.scrollY);
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		for(index = 0; index < this.layers.length; ++index)
		{
			if(this.layers[index].index < 9999 && this.layers[index].bounds.bottom - Camera.scrollY >= 0 && this.layers[index].bounds.top - Camera.scrollY <= 320 && this.layers[index].bounds.right - Camera.scrollX >= 0 && this.layers[index].bounds.left - Camera.scrollX <= 240)
			{
				try
				{
					for(node = this.layers[index].nodes; node != null; node = node.next)
					{
						// owner.drawHead stays shared across nodes, so each actor is taken off the
						// list once per frame.
						TileGrid owner = node.owner;
						if(owner.drawHead != null)
						{
							short depth = -1;
							MapTile tile;
							if((tile = owner.drawHead.getMapTile()) != null)
							{
								depth = tile.depth;
							}

							owner.sortedHead = null;

							// take the actors in front of this node off the draw list, sorted by depth
							for(; depth < node.originY; depth = owner.drawHead.getMapTile().depth)
							{
								owner.drawHead.drawNext = null;
								Actor current = owner.drawHead;
								if(owner.sortedHead != null)
								{
									boolean inserted = false;
									Actor cursor = owner.sortedHead;
									Actor previous = null;
									while(cursor != null)
									{
										// This is an insertion sort on sprite.offsetY + y in
										// ascending order. An actor ties ahead of equal keys.
										if(cursor.sprite.offsetY + cursor.y < current.sprite.offsetY + current.y)
										{
											previous = cursor;
											cursor = cursor.drawNext;
											continue;
										}

										current.drawNext = cursor;
										if(previous == null)
										{
											owner.sortedHead = current;
										}
										else
										{
											previous.drawNext = current;
										}

										inserted = true;
										break;
									}

									if(!inserted && previous != null)
									{
										previous.drawNext = current;
									}
								}
								else
								{
									owner.sortedHead = current;
								}

								owner.drawHead = owner.drawHead.next;
								if(owner.drawHead == null)
								{
									break;
								}
							}

							for(Actor sorted = owner.sortedHead; sorted != null; sorted = sorted.drawNext)
							{
								sorted.draw(graphics);
							}

							owner.sortedHead = null;
						}

						if(node.group != null)
						{
							node.group.draw(graphics, node.originX - Camera.scrollX, node.originY - Camera.scrollY);
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		// Actors deeper than every drawn node are painted last, over all layers.
		while(this.drawHead != null)
		{
			this.drawHead.draw(graphics);
			this.drawHead = this.drawHead.next;
		}

	}

	public final Actor placeEntity(int id, byte column, byte row, byte unused, int type, String name)
	{
		// The local user's own id is ignored, because spawnHero tracks that player.
		if(id == GameSettings.getInstance().getUserId())
		{
			return null;
		}
		else
		{
			try
			{
				Actor result = null;
				Integer key = new Integer(id);
				Actor existing = (Actor)this.entityMap.get(key);
				if(existing == null)
				{
					result = new Actor(id, column, row, type, name, this.phase);
					this.addEntity(result);
					this.entityMap.put(key, result);
				}
				else
				{
					result = existing;
					// Stamping the current phase keeps this actor through the next sweep.
					existing.phase = this.phase;
					// The delta is old minus new. Moving from (5,5) to (4,5) gives deltaColumn 1,
					// which means facing 3.
					int deltaColumn = existing.tile.x - column;
					int deltaRow = existing.tile.y - row;
					// a step to a neighbouring cell only turns the actor, anything else respawns it
					if(deltaColumn >= -1 && deltaColumn <= 1 && deltaRow >= -1 && deltaRow <= 1 && (deltaColumn != deltaRow || deltaColumn == 0))
					{
						if(deltaColumn == 1)
						{
							existing.setFacing((byte)3);
						}
						else if(deltaColumn == -1)
						{
							existing.setFacing((byte)4);
						}
						else if(deltaRow == 1)
						{
							existing.setFacing((byte)1);
						}
						else if(deltaRow == -1)
						{
							existing.setFacing((byte)2);
						}
						else
						{
							existing.setFacing((byte)0);
						}
					}
					else
					{
						// A far jump or a diagonal unlinks the old actor and builds a new one at
						// the new cell under the same key.
						this.entityMap.remove(key);
						this.removeEntity(existing);

						result = new Actor(id, column, row, type, name, this.phase);
						this.addEntity(result);
						this.entityMap.put(key, result);
					}
				}

				return result;
			}
			catch (Exception e)
			{
				return null;
			}
		}
	}

	public final Actor spawnHero(short column, short row, int type, int id)
	{
		this.camera.centerOn(column, row);
		this.hero = null;

		try
		{
			// The hero goes into the depth list only, not entityMap, so update and sweep never
			// touch it.
			this.hero = new Actor(id, column, row, type, GameSettings.getInstance().getPlayerName(), this.phase);
		}
		catch (Exception e)
		{
			return null;
		}

		this.addEntity(this.hero);
		return this.hero;
	}

	private static boolean containsName(Vector records, String name)
	{
		for(int index = 0; index < records.size(); ++index)
		{
			// Names count as equal when compareTo returns 0.
			if(((Zone)records.elementAt(index)).name.compareTo(name) == 0)
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * For each placed zone on this map, this collects the zones linked to its group, keeping the
	 * first entry per name. The link's x, the index into zones, supplies both the zone looked up
	 * and the new entry's groupId.
	 */
	public final void buildZones(int mapId)
	{
		Vector result = new Vector();
		Vector items = LevelLoader.getInstance().placedZones;

		for(int itemIndex = 0; itemIndex < items.size(); ++itemIndex)
		{
			Zone item;
			if((item = (Zone)items.elementAt(itemIndex)).mapId == mapId)
			{
				Vector linked = this.findLinks(item.groupId);

				for(int linkIndex = 0; linkIndex < linked.size(); ++linkIndex)
				{
					Cell link;
					int groupId = (link = (Cell)linked.elementAt(linkIndex)).x;
					int zoneIndex = link.x;
					String zoneName = this.zones[zoneIndex].name;
					if(!containsName(result, zoneName))
					{
						Zone zone;
						(zone = new Zone()).name = zoneName;
						zone.groupId = (byte)groupId;
						result.addElement(zone);
					}
				}
			}
		}

		this.zoneList = result;
	}

	public final Vector getZones()
	{
		return this.zoneList;
	}

	/**
	 * Link pairs are checked from both sides. Every zone whose groupId equals the opposite side is
	 * added as a Cell of zone index and mapId. A pair whose two sides are equal adds each match
	 * twice. If zones or links is null, this prints and returns null.
	 */
	public final Vector findLinks(int groupId)
	{
		try
		{
			Vector result = new Vector();

			for(int linkIndex = 0; linkIndex < this.links.length; ++linkIndex)
			{
				if(this.links[linkIndex].first == groupId)
				{
					for(int zoneIndex = 0; zoneIndex < this.zones.length; ++zoneIndex)
					{
						if(this.links[linkIndex].second == this.zones[zoneIndex].groupId)
						{
							Cell match = new Cell(zoneIndex, this.zones[zoneIndex].mapId);
							result.addElement(match);
						}
					}
				}

				if(this.links[linkIndex].second == groupId)
				{
					for(int zoneIndex = 0; zoneIndex < this.zones.length; ++zoneIndex)
					{
						if(this.links[linkIndex].first == this.zones[zoneIndex].groupId)
						{
							Cell match = new Cell(zoneIndex, this.zones[zoneIndex].mapId);
							result.addElement(match);
						}
					}
				}
			}

			return result;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("DAMN IT!!!!");
			return null;
		}
	}

	/**
	 * This is a mark and sweep. Actors not stamped with the current phase by placeEntity since the
	 * last toggle are dropped from the list and the map. The flag then flips, so the next round of
	 * placements marks the new phase.
	 */
	public final void sweep()
	{
		Enumeration actors = this.entityMap.elements();

		while(actors.hasMoreElements())
		{
			Actor actor;
			if((actor = (Actor)actors.nextElement()).id != GameSettings.getInstance().getUserId())
			{
				if(actor.phase != this.phase)
				{
					try
					{
						Integer key = new Integer(actor.id);
						this.removeEntity(actor);
						this.entityMap.remove(key);
					}
					catch (Exception e)
					{
					}
				}
			}
		}

		this.phase = !this.phase;
	}

	public final void releaseTile(int column, int row)
	{
		// Only the occupant count drops, which is what canMove reads, and the depth list is not
		// changed.
		this.tiles[column][row].occupants--;
	}

	public final void setEntityHead(Actor head)
	{
		// This replaces the list head directly, with no relinking or occupancy changes.
		this.entityHead = head;
	}

	public final Zone zoneAt(int column, int row)
	{
		return this.tiles[column][row].zone;
	}

	public final Zone getZone(int index)
	{
		return this.zones[index];
	}
}
