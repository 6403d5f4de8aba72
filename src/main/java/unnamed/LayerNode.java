/*
 * Node of a singly linked list of sprite groups, each with an origin and the TileGrid it belongs
 * to. dispose releases this node's group and then recursively disposes the rest of the chain.
 */
package unnamed;

final class LayerNode
{
    short originX;
    short originY;
    SpriteGroup group;
    public LayerNode next;
    final TileGrid owner;

    LayerNode(TileGrid owner, short originX, short originY, SpriteGroup group)
    {
        this.owner = owner;
        this.originX = originX;
        this.originY = originY;
        this.group = group;
        next = null;
    }

    final void dispose()
    {
        // Any exception ends the walk silently, so the nodes after the one that threw keep their
        // groups.
        try
        {
            if (null != group)
            {
                group.releaseAll();
            }
            if (null != next)
            {
                next.dispose();
            }
        } catch (Exception exception)
        {
        }
    }
}
