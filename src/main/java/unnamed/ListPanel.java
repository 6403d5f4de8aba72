package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Vertical list inside a styled panel. Children are stacked in viewArea and scrolled by scrollY,
 * with an eased highlight and an optional scroll bar.
 */
public class ListPanel extends WidgetGroup {

    private Rect viewArea;
    private Rect contentArea;

    private int stylePreset = 6;
    private ScrollBar scrollBar;
    private PanelStyle panelStyle;
    private WrappedTextItem title;
    public int inset = 2;

    private int scrollY = 0;
    private int prevScrollY = 0;

    protected int contentHeight = 0;
    private boolean scrollBarVisible = false;
    private boolean laidOut = false;
    public boolean showScrollBar = true;

    public boolean showHighlight = true;
    private int selectedY;
    private int highlightY;
    private int highlightHeight;

    private int scrollPercent = 20;
    private int firstVisibleOffset;
    private int lastVisibleOffset;

    public boolean autoScroll = true;

    private FieldListener listener;

    public int highlightColor = 0xD9F6F9;

    public ListPanel(int id, Rect bounds, String text, int flags, FieldListener listener) {
        super(id, bounds, text, flags);
        this.listener = listener;

        this.state = 6;
        this.panelStyle = PanelStyle.getPreset(stylePreset);
        this.panelStyle.setBorderWidth(2);
        contentArea = bounds;

        if (text != null) {
            title = new WrappedTextItem(0, new Rect(0, 0, width, 13), text, 0x4, 0, 0, 1);
            title.setDefaultFont(0);
        }

        // Initialize scrollbar (Y should be set to top of viewArea during layout)
        scrollBar = new ScrollBar(height, width, this.y, height, height);
    }

    public ListPanel(int id, Rect bounds, String text, int flags) {
        this(id, bounds, text, flags, null);
    }

    public final void showText(String text, int x, int fontSize) {
        RichTextView textView = new RichTextView(0, new Rect(x, 0, 0, 320), text,
                0x00, 2, null, true);
        textView.setDefaultFont(fontSize);
        textView.autoScroll = true;
        addChild(textView);
    }

    /**
     * The old style is exited only if it is opaque. The new one is entered only while shown, and
     * an exception from onEnter is printed, not thrown.
     */
    public final void setContent(PanelStyle panelStyle) {
        if (this.panelStyle != null && this.panelStyle.isOpaque()) {
            this.panelStyle.onExit();
        }

        this.panelStyle = panelStyle;

        if (isShown()) {
            try {
                this.panelStyle.onEnter();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds contentArea and viewArea from the current bounds. It must run before layoutItems,
     * which reads viewArea.
     */
    private void updateLayout() {
        // Compute total content height of all children
        contentHeight = totalHeight();

        // Copy our bounds into the content area
        contentArea = copy();

        // Get inner bounds of the panel style
        Rect scrollBounds = this.panelStyle.getInnerBounds(contentArea);

        // Shrink the scroll bounds by the inset on each side
        scrollBounds.setWidth(scrollBounds.width - (inset << 1));
        // inset << 1 removes the inset from both sides: a 100x80 inner area with inset 2 becomes
        // 96x76, moved by (2, 2).
        scrollBounds.setHeight(scrollBounds.height - (inset << 1));
        scrollBounds.translate(inset, inset);

        // Determine if scrollbar is needed
        if (contentHeight > scrollBounds.height)
            scrollBarVisible = true;
        else
            scrollBarVisible = false;

        // The bar takes width only when the unclamped content is taller than the view and
        // showScrollBar is set.
        int scrollWidth = 0;

        // If scrollbar is visible, adjust scroll area to accommodate it
        if (scrollBar != null && scrollBarVisible && this.showScrollBar)
            scrollWidth = scrollBar.width;

        // Adjust scrollBounds to account for scrollbar
        scrollBounds.setWidth(scrollBounds.width - scrollWidth);

        // Finalize scroll area for layout
        viewArea = scrollBounds;

        if (title != null)
            title.setWidth(width);
    }

    private void updateScrollBar() {
        if (scrollBar != null && scrollBarVisible) {
            // The bar sits just right of the view, one inset further out.
            scrollBar.setX(viewArea.width + viewArea.x + inset);
            scrollBar.setY(viewArea.y);
            scrollBar.setHeight(viewArea.height);
            scrollBar.setRange(contentHeight, viewArea.height);
            scrollBar.setPosition(this.scrollY);
        }
    }


    /**
     * Stacks children from y=0 in view coordinates. A child taller than the view is cut to the
     * view height, so contentHeight afterwards can be less than totalHeight().
     */
    private void layoutItems() {
        Rect viewBounds = viewArea;
        int y = 0;

        for (int i = 0; i < children.length; i++) {
            Widget currentChild = childAt(i);
            currentChild.setY(y); // Position item
            currentChild.setWidth(viewBounds.width - currentChild.x); // Set item width (adjust for x)


            // If item height is greater than viewBounds, set it to viewBounds height
            if (currentChild.height > viewBounds.height) {
                currentChild.setHeight(viewBounds.height);
            }

            y += currentChild.height;
        }

        // Update contentHeight based on all items
        contentHeight = y;
    }


    /**
     * Children are placed relative to viewArea, so their absolute y subtracts the current scroll.
     */
    public final int getAbsoluteY() {
        if (viewArea != null) {
            if (parent != null) {
                return parent.getAbsoluteY() + viewArea.y - scrollY;
            }
            return viewArea.y - scrollY;
        }

        if (parent != null) {
            return parent.getAbsoluteY() + y - scrollY;
        }

        return y - scrollY;
    }

    public void paintContent(Graphics g, int xOffset, int yOffset) {
        if (!isVisible())
            return;

        // Add clip
        saveClip(g);

        // Paint the ListPanel style
        if (panelStyle != null)
            panelStyle.paint(g, contentArea, xOffset, yOffset);
        if (title != null)
            title.paintContent(g, this.x + xOffset + 5, this.y + yOffset + (panelStyle.getBorderWidth() - BitmapFont.getFont(0).getLineHeight()) / 2);
        Rect itemClip = new Rect(viewArea.x + xOffset, viewArea.y + yOffset,
                viewArea.width, viewArea.height);

        if (!itemClip.intersect(clip))
            return;

        // Draw scrollbar
        if (scrollBarVisible && this.showScrollBar)
            scrollBar.paintContent(g, xOffset, yOffset);

        // Add clip
        g.setClip(itemClip.x, itemClip.y, itemClip.width, itemClip.height);

        // Draw highlight bar
        if (showHighlight && isActive()) {
            // The highlight follows scrollY at once, while the children are drawn at the eased
            // prevScrollY.
            int hx = viewArea.x + xOffset, hy = highlightY + viewArea.y + yOffset - scrollY;
            g.setColor(highlightColor); // Light blue highlight
            g.fillRect(hx, hy, viewArea.width, highlightHeight);
        }

        // Draw children
        for (int i = 0, n = children.length; i < n; i++)
            childAt(i).paintContent(g, viewArea.x + xOffset,
                    viewArea.y - prevScrollY + yOffset);

        // Restore clip
        restoreClip(g);
    }

    /**
     * An empty or hidden panel cannot take focus.
     */
    public final boolean isUnlocked() {
        if (children.length > 0 && isVisible())
            return super.isUnlocked();
        return false;
    }

    public void show() {
        if (panelStyle != null)
            panelStyle.onEnter();

        // Make sure this is done before the initial layout
        if (title != null)
            title.show();

        // Make sure this is done before the initial layout
        scrollBar.show();

        // Initial layout
        updateLayout();
        // Layout runs three times in show(): each child's show() and onShown() can change its
        // height, and each pass reads the heights again.
        layoutItems();

        // Show all children
        for (int i = 0; i < children.length; i++) {
            Widget child = childAt(i);

            // Show child widget
            child.show();
        }

        // Redo for changes caused by the last doLayout()
        updateLayout();
        layoutItems();

        // Save the current height to detect changes
        int previousHeight = contentHeight;

        // Notify all children that they were shown
        for (int i = 0; i < children.length; i++)
            childAt(i).onShown();

        // Redo for changes caused by the childs onShown() update
        updateLayout();
        layoutItems();

        // Update scrollBarVisible flag
        if (contentHeight > viewArea.height) {
            scrollBarVisible = true;
        } else {
            scrollBarVisible = false;
        }

        // Set scrollbar for changes in viewBounds
        updateScrollBar();

        // Check if we need another onShown() update
        if (contentHeight != previousHeight) {
            for (int i = 0; i < children.length; i++)
                childAt(i).onShown();
        }

        // Compute visible area
        int visibleArea = viewArea.height * scrollPercent / 100;

        // Compute scroll borders
        firstVisibleOffset = sumHeightBefore(visibleArea);
        // These margins keep the focused item away from the top and bottom edges while focus steps
        // through the list.
        lastVisibleOffset = sumHeightAfter(visibleArea);

        // Set layout flag
        this.flags |= 8;

        if (this.handler != null)
            this.handler.load();

        // Attempt find the first selectable child
        focusChild(firstEnabledIndex());

        // Scroll to current selection
        scrollToSelected();

        // Reset highlight
        highlightY = selectedY;

        // Mark as laid out
        laidOut = true;

        // Mark as clean
        dirty = false;

    }

    public void hide() {
        panelStyle.onExit();

        if (title != null)
            title.hide();

        scrollBar.hide();

        super.hide();
    }

    /**
     * Focus moves up. The listener gets event 7 on every move.
     */
    public Widget retreatFocus() {
        Widget child;
        if ((child = super.retreatFocus()) == null)
            return null;

        if (listener != null)
            listener.onFieldEvent(id, 7);

        // Check we're dealing with a child
        if (child.getParent() == this) {
            // Set highlight bounds
            selectedY = child.y;
            highlightHeight = child.height;

            final int r = child.y, b = child.y + child.height;

            // Scrolls when the item's top rises above scrollY plus the top margin. Interactive
            // panels align the item's bottom with the view bottom. Others leave the top margin
            // above the item, never going below 0.
            if ((r - firstVisibleOffset) < scrollY) {
                // Read our preferred scroll offset
                if (this.isInteractive()) {
                    // Compute ideal scroll offset
                    if (b < viewArea.height)
                        scrollY = 0;
                    else
                        scrollY = (b - viewArea.height);
                } else {
                    // Keep the item below the top border area
                    scrollY = r - Math.min(firstVisibleOffset, r);
                }

                // Move highlight to final position immediately
                if (firstVisibleOffset <= r)
                    highlightY = selectedY;
            }

            // Update scroll bar display
            if (scrollBar != null && scrollBarVisible)
                scrollBar.setPosition(scrollY);

            // Update selected item
            if (!autoScroll)
                updateSelection(child);
        }

        return child;
    }

    /**
     * If the first child starting at or below scrollY begins less than 5 px below it, the scroll
     * moves to that child's top: scrollY 98 with a child at 100 becomes 100.
     */
    private void snapScrollToItem() {
        Rect child = null;

        for (int i = 0, n = children.length; i < n; i++)
            if ((child = childAt(i)).y >= scrollY) {
                if (child.y - scrollY < 5)
                    scrollY = child.y;
                break;
            }
    }

    public Widget advanceFocus() {
        Widget child;
        if ((child = super.advanceFocus()) == null)
            return null;

        if (listener != null)
            listener.onFieldEvent(id, 7);

        // Check if we're dealing with a child
        if (child.getParent() == this) {
            // Set highlight bounds
            selectedY = child.y;
            highlightHeight = child.height;

            // r is the item's bottom and b is the content height below it.
            final int r = child.y + child.height, b = contentHeight - (child.y + child.height);

            // Scrolls when the bottom passes the view bottom minus the bottom margin, leaving up
            // to lastVisibleOffset of following content in view. View 100, content 200, margin 20
            // and item bottom 140 give scrollY 60. For the last item b is 0, so it ends flush with
            // the view.
            if (r > viewArea.height - lastVisibleOffset + scrollY) {
                // Only scroll if the content is taller than the view
                if (viewArea.height < contentHeight)
                    scrollY = ((r - viewArea.height) + Math.min(lastVisibleOffset, b));

                // Snap to top of first child
                snapScrollToItem();

                if (lastVisibleOffset <= b)
                    highlightY = selectedY;
            }

            // Update scroll bar display
            if (scrollBar != null && scrollBarVisible)
                scrollBar.setPosition(scrollY);

            // Update selected item
            if (!autoScroll)
                updateSelection(child);
        }

        return child;
    }

    /**
     * While hidden this only looks up the child. Once shown it also scrolls, reselects and
     * notifies the listener with event 7.
     */
    public final Widget findChildById(int id) {
        // No need to update position data and set selection bounds
        // if we're not even visible right now
        if (!isShown())
            return super.findChildById(id);

        Widget child = super.findChildById(id);

        // Also update scroll position
        scrollToSelected();

        // Select the selected widget
        if (child != null)
            updateSelection(child);

        // If we're no longer focused,
        // clear the selection state on the child
        if (!isActive() && child != null)
            child.clearActive();

        if (listener != null)
            listener.onFieldEvent(this.id, 7);

        return child;
    }

    /**
     * Sums the heights of leading children while the running total stays within offset, and
     * returns the full total if all fit. A 200-high view at 20% gives 40, and 15-high items give
     * 30. sumHeightAfter does the same from the end.
     */
    private int sumHeightBefore(int offset) {
        int sum = 0;
        Rect w;
        for (int i = 0, n = children.length; i < n; i++, sum += w.height)
            if (sum + (w = childAt(i)).height > offset)
                break;
        return sum;
    }

    private int sumHeightAfter(int offset) {
        int sum = 0;
        Rect w;
        for (int i = children.length - 1; i >= 0; i--, sum += w.height)
            if (sum + (w = childAt(i)).height > offset)
                break;
        return sum;
    }

    /**
     * Jumps the highlight and the eased scroll straight to their targets, with no animation.
     */
    private void updateSelection(Widget child) {
        prevScrollY = scrollY;
        selectedY = child.y;
        highlightHeight = child.height;
        highlightY = selectedY;
    }

    /**
     * Without a view area yet, scroll resets to the top. An item ending inside the first page
     * keeps scrollY 0; otherwise its top goes to the view top.
     */
    private void scrollToSelected() {
        if (viewArea == null) {
            scrollY = 0;
            return;
        }

        Widget selectedChild;

        // Scroll to current selection
        if ((selectedChild = getActive()) != null) {
            // Activate the child so that it scrolls into view
            if (isActive())
                selectedChild.activate(2);

            // Read our preferred scroll offset
            if ((selectedChild.y + selectedChild.height) > viewArea.height)
                scrollY = selectedChild.y;
            else
                scrollY = 0;

            // Select the selected widget
            updateSelection(selectedChild);
        }
    }

    public final void clearActive() {
        super.clearActive();
        if (scrollBar != null) {
            scrollBar.clearActive();
        }
    }

    /**
     * dir 0 and 2 focus the first enabled child and dir 1 the last. The listener gets event 3.
     */
    public void activate(int dir) {
        super.activate(dir);

        if (listener != null)
            listener.onFieldEvent(id, 3);

        if (scrollBar != null)
            scrollBar.activate(dir);

        Widget selectedChild;
        int index;
        switch (dir) {
            case 0:
            case 2:
                if (children.length <= 0)
                    return;

                if ((index = firstEnabledIndex()) == -1)
                    return;

                // Attempt to focus on first enabled child
                if ((selectedChild = focusChild(index)) != null) {
                    // Activate the child so that it scrolls into view
                    selectedChild.activate(0);

                    // Compute the preferred scroll position
                    if (viewArea == null)
                        scrollY = 0;
                    else {
                        // Get the ideal offset
                        scrollY = selectedChild.y;

                        // No scrolling while the child lies within the first page
                        if (scrollY <= viewArea.height)
                            scrollY = 0;

                        // Select the selected widget
                        updateSelection(selectedChild);
                    }
                }
                break;
            // The scroll runs before the empty check, so even an empty panel ends at max(0,
            // contentHeight - view height).
            case 1:
                // Scroll down to the end of the content
                scrollY = viewArea == null ? 0 : Math.max(0, contentHeight - viewArea.height);

                // Snap to top of first child
                snapScrollToItem();

                // Return if empty
                if (children.length <= 0)
                    return;

                // Attempt to find last child
                if ((index = lastEnabledIndex()) == -1)
                    return;

                // If found, select the last child
                if ((selectedChild = focusChild(index)) != null) {
                    // Activate the child so that it scrolls into view
                    selectedChild.activate(1);

                    // Select the selected widget
                    updateSelection(selectedChild);
                }
                break;
        }

        // Update scroll bar
        if (scrollBar != null && scrollBarVisible)
            scrollBar.setPosition(scrollY);
    }

    /**
     * Lays out up to three times until contentHeight stops changing, since each child's onShown
     * can resize it. The third pass sets scrollBarVisible from the clamped contentHeight.
     */
    public void onShown() {
        // Make sure we've been laid/shown at least once before attempting to lay out
        if (!laidOut)
            return;

        // Layout internal state
        updateLayout();
        layoutItems();

        // Notify all children that we changed size first
        int previousHeight = contentHeight;
        super.onShown();

        // Check if we need another onShown() update
        updateLayout();
        if (previousHeight != contentHeight) {
            layoutItems();
            previousHeight = contentHeight;
            super.onShown();
            updateLayout();
            if (previousHeight != contentHeight) {
                layoutItems();
                super.onShown();

                if (contentHeight > viewArea.height)
                    scrollBarVisible = true;
                else
                    scrollBarVisible = false;
            }
        }

        // Set scrollbar for changes in viewBounds
        updateScrollBar();

        // Compute visible area
        int visibleArea = viewArea.height * scrollPercent / 100;

        // Compute scroll borders
        firstVisibleOffset = sumHeightBefore(visibleArea);
        lastVisibleOffset = sumHeightAfter(visibleArea);

        // Scroll to current selection
        scrollToSelected();

        // Mark as clean
        dirty = false;
    }

    public final int totalHeight() {
        int height = 0;
        for (int i = 0; i < children.length; i++)
            height += childAt(i).height;
        return height;
    }

    /**
     * Each add after the first show runs a full onShown relayout.
     */
    public final void addChild(Widget child) {
        super.addChild(child);

        // Re-layout if we were already laid out
        if (laidOut)
            onShown();
    }

    public void onTick(long animTimestep) {
        super.onTick(animTimestep);

        // Snap the scroll position when close enough
        if (Math.abs(scrollY - prevScrollY) < 2) {
            prevScrollY = scrollY;
        }

        // Update prevScrollY
        prevScrollY += ((scrollY - prevScrollY) / 2);

        Rect child;
        if ((child = childAt(this.indexOfActive())) != null) {
            // Update selection Highlight
            selectedY = child.y;
            highlightHeight = child.height;
            highlightY += ((selectedY - highlightY) / 2);

            if (Math.abs(highlightY - selectedY) < 2)
                highlightY = selectedY;
        }
    }


    // when set, fire on an item posts ActionEvent(actionId, index of the item) with the item's tag as data
    private int actionId = -1;

    public final void setActionId(int actionId) {
        this.actionId = actionId;
    }

    /**
     * Action 32 on an active item posts the event and consumes the key. Other keys go to the
     * superclass.
     */
    public void onKeyPressed(int keyCode, int action) {
        if (action == 32 && actionId != -1 && getActive() != null) {
            ActionEvent chosen = new ActionEvent(actionId, indexOfActive());
            chosen.data = getActive().tag;
            GameView.addMessage(chosen);
            return;
        }
        super.onKeyPressed(keyCode, action);
    }
}
