package unnamed;

final class ChainedNode
{
    short originX;
    short originY;
    SpriteGroup handle;
    public ChainedNode next;
    final TileGrid owner;

    ChainedNode(TileGrid owner, short originX, short originY, SpriteGroup handle)
    {
        this.owner = owner;
        this.originX = originX;
        this.originY = originY;
        this.handle = handle;
        next = null;
    }

    final void dispose()
    {
        try
        {
            if (null != handle)
            {
                handle.releaseAll();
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
