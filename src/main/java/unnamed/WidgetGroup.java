/*
 * Holds child widgets in an array and tracks one active child that receives key presses and focus.
 * advanceFocus and retreatFocus move focus among unlocked children with wrap-around, descending
 * into nested groups. A nested group lets focus leave only when its active child is its last or
 * first enabled child, which isFocusable and isInteractive report. Focus changes also update the
 * current HudOverlay so soft key labels follow the focused child.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class WidgetGroup extends Widget {

    /**
     * Replaced by a new array on every add or remove, so holding on to the old reference gives a
     * stale list.
     */
    public Widget[] children = new Widget[0];
    /**
     * Should be one of children or null; removeChildAt and clearChildren reset it when it goes.
     */
    private Widget activeChild;

    public WidgetGroup(int id, Rect r, String label, int kind)
    {
	super(id, label, kind);
	super.copyFrom(r);
    }

    /**
     * If the active child can release focus, moves to the next unlocked child; otherwise forwards
     * into a nested group or keeps the current child. Example: three children, active at 2, all
     * unlocked: index wraps to 0. Exceptions are printed and null returned.
     */
    public Widget advanceFocus()
    {
	try
	{
	    if (children.length == 0) return null;
	    if (activeChild == null) return null;
	    if (activeChild instanceof Screen)
	    {
		return null;
	    }
	    else if (activeChild.isFocusable())
	    {
		activeChild.clearActive();
	    }
	    else
	    {
		if (activeChild instanceof WidgetGroup)
		    return ((WidgetGroup)activeChild).advanceFocus();
		else
		    return activeChild;
	    }

	    int index = indexOfActive();
	    int count = 0;
	    // Find the next selectable child, wrapping around to the first
	    while (true)
	    {
		index++;
		if (index > children.length - 1)
		{
		    index = 0;
		}

		// If the active child is the only unlocked one, the loop wraps back to it and refocuses
		// it.
		if (children[index].isUnlocked()) break;

		count++;
		// After more than children.length steps with nothing unlocked, index -1 makes focusChild
		// return null.
		if (count > children.length)
		{
		    index = -1;
		    break;
		}
	    }
	    
	    Widget justFocused = null;

	    if ((justFocused = focusChild(index)) != null)
	    {
		justFocused.activate(0);
	    }

	    return justFocused;
	}
	catch (Exception e)
	{
	    e.printStackTrace();
	}
	
	return null;
    }
    
    /**
     * Mirror of advanceFocus moving backwards, using isInteractive as the release test and
     * activate(1).
     */
    public Widget retreatFocus()
    {
	if (children.length == 0) return null;

	if (activeChild == null) return null;

	if (activeChild instanceof Screen)
	{
	    return null;
	}

	if (activeChild.isInteractive())
	{
	    activeChild.clearActive();
	}
	else
	{
	    if (activeChild instanceof WidgetGroup)
	    {
		return ((WidgetGroup)activeChild).retreatFocus();
	    }
	    else
	    {
		return activeChild;
	    }
	}

	int index = indexOfActive();

	int count = 0;
	
	// Find the previous selectable child, wrapping around to the last
	while (true)
	{
	    index--;
	    
	    if (index < 0)
	    {
		index = children.length - 1;
	    }

	    if (children[index].isUnlocked()) break;

	    count++;
	    if (count > children.length)
	    {
		index = -1;
		break;
	    }
	}
	
	Widget justFocused = null;

	if ((justFocused = focusChild(index)) != null)
	{
	    justFocused.activate(1);
	}

	return justFocused;
    }
    
    /**
     * Each unlocked child added becomes active, so after a series of adds the last unlocked one
     * holds focus.
     */
    public void addChild(Widget w)
    {
	Widget[] temp = new Widget[children.length + 1];
	
	for (int i = 0; i < children.length; i++)
	{
	    temp[i] = children[i];
	}
	
	w.setParent(this);
	temp[children.length] = w;
	children = temp;
	
	if (w.isUnlocked())
	{
	    if (activeChild != null)
		activeChild.clearActive();
	    
	    activeChild = w;
	    activeChild.activate(2);

	    // The new child's handler takes its left soft key from the current overlay.
	    if (activeChild.getHandler() != null)
	    {
		activeChild.handler.copyLeftSoftKeyFrom(HudOverlay.getCurrent());
	    }
	}
    }
    
    public final int indexOfActive() {
	for (int i = 0; i < children.length; i++)
	    if (activeChild == children[i])
		return i;

	return -1;
    }
    
    /**
     * Clears the old active child before checking the target; if the target is missing or locked,
     * activeChild is not replaced and is returned.
     */
    public final Widget focusChild(int index) {
	Widget wChild = null;
	
	if (index == -1) return null;
	
	if (activeChild != null)
	    activeChild.clearActive();

	if ((wChild = childAt(index)) != null && wChild.isUnlocked())
	{
	    activeChild = wChild;
	    activeChild.activate(2);

	    if (activeChild.getHandler() != null)
	    {
		HudOverlay.setCurrent(activeChild.handler);
	    }
	    else
	    {
		if (activeChild.visible)
		{			
		    HudOverlay.setCurrent(HudOverlay.getCurrent());
		}
	    }
	}
	
	return activeChild;
    }
    
    /**
     * Like focusChild but leaves the HudOverlay unchanged.
     */
    public final Widget selectChild(int index) {

	Widget wChild = null;
	
	if (index == -1) return null;
	
	if (activeChild != null)
	    activeChild.clearActive();

	if ((wChild = childAt(index)) != null && wChild.isUnlocked())
	{
	    activeChild = wChild;
	    activeChild.activate(2);
	}
	
	return activeChild;
    }
    
    /**
     * Searches direct children first and focuses the match; otherwise recurses into nested groups,
     * which focus within themselves.
     */
    public Widget findChildById(int id)
    {
	Widget w = null;

	for (int i = 0; i < children.length; i++)
	{
	    if (children[i].id == id)
	    {
		w = focusChild(i);
		break;
	    }
	}

	if (w == null)
	{
	    for (int i = 0; i < children.length; i++)
	    {
		if (children[i] instanceof WidgetGroup)
		{
		    w = ((WidgetGroup)children[i]).findChildById(id);
		    if (w != null) break;
		}
	    }

	}
	return w;
    }
    
    public final Widget getChildById(int id) {
	Widget w = null;

	for (int i = 0; i < children.length; i++)
	{
	    if (children[i].id == id)
	    {
		w = children[i];
		break;
	    }
	}

	return w;
    }
    
    public final Widget childAt(int index) {
	if (index >= 0 && index < children.length)
	    return children[index];
	return null;
    }
    
    /**
     * Descends through nested groups to the innermost active widget.
     */
    public Widget getActive()
    {
	Widget w = null;
	if (activeChild == null) return null;
	if (activeChild instanceof WidgetGroup)
	{
	    w = ((WidgetGroup)activeChild).getActive();
	}
	else w = activeChild;	
	return w;
    }

    public void show()
    {
	super.show();
	for (int i = 0; i < children.length; i++)
	{
	    try
	    {
		children[i].show();
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
	}
    }
	
    public void paintContent(Graphics g, int dx, int dy)
    {
	if (!isVisible()) return;
	
	for (int i = 0; i < children.length; i++)
	{
	    // Offsets by this group's position, so child coordinates are relative to the group.
	    children[i].paintContent(g, dx + x, dy + y);
	}
    }

    /**
     * Hiding removes every child, so a hidden group must be rebuilt before it is shown again.
     */
    public void hide()
    {
	clearChildren();
	super.hide();
    }
	
    public void clearActive()
    {
	for (int i = 0; i < children.length; i++)
	{
	    children[i].clearActive();
	}
	super.clearActive();
    }

    /**
     * True when focus sits on the first enabled child (or nothing is active), allowing
     * retreatFocus in a parent to move past this group.
     */
    public boolean isInteractive()
    {
	if (activeChild == null) return true;
	if (activeChild.isInteractive())
	{
	    if (childAt(firstEnabledIndex()) == activeChild)
	    {
		return true;
	    }
	    else
	    {
		return false;
	    }
	}
	else
	{
	    return false;
	}
    }

    /**
     * True when focus sits on the last enabled child, the forward counterpart used by
     * advanceFocus.
     */
    public boolean isFocusable()
    {
	if (activeChild == null) return true;
	if (activeChild.isFocusable())
	{
	    if (childAt(lastEnabledIndex()) == activeChild)
	    {
		return true;
	    }
	    else
	    {
		return false;
	    }
	}
	else return false;
    }
    
    public void onTick(long millis)
    {
	super.onTick(millis);
	for (int i = 0; i < children.length; i++)
	    childAt(i).onTick(millis);
    }

    public void tick(long millis) { onTick(millis); }

    public void onKeyPressed(int keyCode, int action)
    {
	if (activeChild != null)
	{
	    activeChild.onKeyPressed(keyCode, action);
	}
    }
    
    /**
     * Out-of-range indexes are ignored; removing the active child leaves no active child.
     */
    public final void removeChildAt(int index) {

	if (index < 0 || index >= children.length) return;
	
	if (activeChild == children[index])
	    activeChild = null;
	
	Widget[] temp = new Widget[children.length - 1];

	for (int i = 0; i < index; i++)
	    temp[i] = children[i];
	
	for (int i = index + 1; i < children.length; i++)
	    temp[i - 1] = children[i];
	
	children = temp;
    }
    
    public final void removeChildById(int id) {

	for (int i = 0; i < children.length; i++)
	{
	    if (children[i].id == id)
	    {
		removeChildAt(i);
		return;
	    }
	}
    }
    
    public final void clearChildren() {
	for (int i = 0; i < children.length; i++)
	    children[i].hide();

	children = new Widget[0];	
	activeChild = null;
    }

    public void onShown()
    {
	super.onShown();
	for (int i = 0; i < children.length; i++)
	{
	    children[i].onShown();
	}
    }
	
    /**
     * Returns -1 when no child is unlocked; childAt(-1) then yields null.
     */
    protected final int firstEnabledIndex()
    {
	for (int i = 0; i < children.length; i++)
	    if (children[i].isUnlocked())
		return i;

	return -1;
    }

    protected int lastEnabledIndex() {
	for (int i = children.length - 1; i >= 0; i--)
	    if (children[i].isUnlocked())
		return i;

	return -1;
    }
}
