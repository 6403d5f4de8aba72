/*
 * Shows a placeholder tile while an HttpDownloader fetches an image from a URL, then takes in the
 * downloaded bytes through the ResponseListener callbacks.
 */
package unnamed;

public final class RemoteImageView extends TiledItem implements ResponseListener {
    private Widget owner;

    public RemoteImageView(String url, Widget owner, Rect area, String placeholder) {
        super(area, placeholder, false, 0);
        try {
            this.owner = owner;
            new HttpDownloader(url, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void onData(byte[] buffer) {
        FrameImage frameImage = null;
        // The width is read before the new tile image is set, and it is reused for the new bounds.
        int width = this.width;
        try {
            super.setTileImage(frameImage = new FrameImage(null, buffer, buffer.length));
            // The new bounds keep that width and take the height of one frame of the decoded
            // image; after that the owner, if there is one, is marked dirty.
            super.copyFrom(new Rect(0, 0, width, frameImage.getFrameHeight()));
            if (owner != null) {
                owner.dirty = true;
            }
        } catch (Throwable th) {
        }
    }

    public final void onError(Throwable error) {
        error.printStackTrace();
    }

    public final void onProgress(int percent) {
    }
}
