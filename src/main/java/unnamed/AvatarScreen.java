/*
 * Lets the user build an avatar from parts held by an AvatarBuilder loaded from the saved avatar
 * id. It has two modes. In settings mode the screen has a title, and Accept saves the id, sends it
 * to the server and returns to returnScreenId. In first-run mode there is no title but a STEP2
 * badge, and Accept stores the id and passes an ActionEvent to the next screen. Left, right and
 * fire keys only set volatile flags in handleEvent; processPendingKeys applies them on update and
 * onTick. The shadow image is loaded in onShow and dropped in hide.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class AvatarScreen extends Screen
{
  /**
   * Constructor for the settings mode.
   * RightSoft = Accept.
   * 
   * @param previousScreenId screen to show when the avatar is accepted or cancelled
   */
  public AvatarScreen(int previousScreenId)
  {
    // init runs here and again at the start of buildUi.
    super();
    
    init();

    handler.addCommand(1, 1, "Accept");

    // isNextMode must be set before buildUi, which chooses the title or the badge from it.
    isNextMode = false;
    buildUi();

    this.returnScreenId = previousScreenId;
  }

  private int returnScreenId;

  /**
   * Constructor for first run mode.
   * RightSoft = Next.
   * 
   * @param next screen notified when Next is pressed
   */
  public AvatarScreen(Screen next)
  {
    super(274, new Rect(0, 0, 240, 320), 0, Screen.defaultStyle, 3);
    init();

    handler.addCommand(1, 1, "Next");

    isNextMode = true;
    buildUi();
    nextListener = next;
  }

  /**
   * Screen components.
   */
  private void buildUi()
  {
    Widget w = null;

    init();

    if (!isNextMode)
    {
      w = createTitle("Avatar", 6);
      addItem(w);
    }
    else
    {
      // Without a title nothing needs to be pushed down, so the 32-pixel offset becomes 0.
      yOffset = 0;
    }

    // The preview is shifted down by yOffset, so it starts below the title when there is one.
    previewArea.translate(0, yOffset);

    // preview area
    w = new ScrollingTextWidget(0, null, previewArea, 0);
    ((ScrollingTextWidget) w).setImages(PanelStyle.getPreset(0), new TitledBorder("AVATAR"));
    w.setLocked(false);
    addItem(w);

    if (isNextMode)
    {
      w = new ScrollingTextWidget(0, "STEP2", new Rect(width - 64, yOffset + 16, 60, 32), 0);
      ((ScrollingTextWidget) w).setImages(PanelStyle.getPreset(0), PanelStyle.getPreset(18));
      w.setLocked(false);
      ((ScrollingTextWidget) w).setFonts(3, 3);
      addItem(w);
    }

    // subtext
    w = new WrappedTextItem(0, new Rect(78, 181 + yOffset, 84, 16), "Define your avatar", 0, 0, 0, 1);
    ((WrappedTextItem) w).setDefaultFont(2);
    w.setLocked(false);
    addItem(w);

    // The builder starts from the saved avatar id. A load failure is only printed, and the screen
    // still opens with whatever the builder holds.
    int savedAvatarId = GameSettings.getInstance().getAvatarId();

    avatarLoader = new AvatarBuilder();

    try
    {
      avatarLoader.load(ResourceLoader.getInstance(), savedAvatarId, new ImageHolder(null));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
    
  @Override
  public final void onShow()
  {
    super.onShow();
    try
    {
      shadowSprite = new ImageResource("spr_shadow");
    }
    catch (Throwable t)
    {

    }
  }

  @Override
  public final void hide()
  {
    super.hide();
    shadowSprite = null;
  }

  @Override
  public final void layout()
  {
    super.layout();
  }

  
  public final int getAvatarId()
  {
    // Uses the builder created in buildUi, so it is valid once either constructor has returned.
    return this.avatarLoader.root.getId();

  }
  
  public final boolean handleEvent(Event event)
  {

    switch (event.type)
    {
      // Command events carry the soft-key code. Code 1 is the command registered in the
      // constructor as Accept or Next.
      case 5:
        {
          final int code = ((KeyPressEvent) event).keyCode;
          switch (code)
          {
            case 1:
              {
                GameSettings settings = GameSettings.getInstance();
                int avatarId = getAvatarId();
                // In first-run mode the id is only stored in settings. Saving the config and
                // sending the choice happen in settings mode only.
                settings.setAvatarId(avatarId);
                if (!isNextMode)
                {
                  settings.saveGameConfig();
                  try
                  {
                    GameView.openConnection(false).sendPacket(PacketFactory.
                      createAvatarChoice(settings.getUserId(), settings.getSessionId(), avatarId));
                  }
                  catch (IOException e)
                  {
                    // A failed send is only printed, and the screen still leaves through the
                    // fall-through below.
                    e.printStackTrace();
                  }
                }
              }
              // falls through to leave the screen
            case 2:
              // First-run mode hands control to the next screen with action value 1. Settings mode
              // switches straight back to the screen it came from.
              if(isNextMode)
              {
                nextListener.handleEvent(new ActionEvent(id, 1));
              }
              else
                ScreenManager.getInstance().setType(returnScreenId);
              return true;
            default:
              return true;
          }
        }
      case 1:
        {
          // Key actions 25, 24 and 32 only raise the right, left and fire flags, so the builder is
          // changed on the tick path rather than here. Other keys go to onKeyPressed. While a
          // dialog is pending, the event falls through to super.
          if (!hasPendingDialog())
          {
            KeyPressEvent e = (KeyPressEvent) event;
            switch (e.keyAction)
            {
              case 25:
                rightKeyPending = true;
                break;
              case 24:
                leftKeyPending = true;
                break;
              case 32:
                fireKeyPending = true;
                break;
              default:
                onKeyPressed(e.keyCode, e.keyAction);
            }
            return true;
          }
          break;
        }
      case 2:
        {
          // Action events close this screen.
          dismiss();
          return true;
        }
    }
    return super.handleEvent(event);
  }

  private void drawOverlay(Graphics g)
  {
    // Expects onShow to have loaded shadowSprite, which hide sets back to null.
    shadowSprite.draw(g, 120, 208);
    // The renderer reads the target Graphics from this static field, so it must be set before the
    // builder paints.
    ImageRenderer.graphics = g;
    avatarLoader.paint(this.renderContext, 240, 64 + 150, 128 + 128);
  }

  public final void paint(Graphics g)
  {
    super.paint(g);
    this.drawOverlay(g);
    // The avatar is drawn after the screen's items and before whatever paintOverlay adds.
    super.paintOverlay(g);
  }

  public final void update(long t)
  {
    // Each flag is cleared as it is read, so a key press changes the avatar once even though both
    // update and onTick call this.
    processPendingKeys();
    super.update(t);
  }

  private void processPendingKeys()
  {
    if (rightKeyPending)
    {
      rightKeyPending = false;
      avatarLoader.advance();
    }
    if (leftKeyPending)
    {
      leftKeyPending = false;
      avatarLoader.retreat();
    }
    if (fireKeyPending)
    {
      fireKeyPending = false;
      AvatarBuilder builder = this.avatarLoader;
      if (builder.current == null)
        return;
      {
        AvatarPart m = builder.current;
        if ((m.items != null) && (m.items.length > 0))
          m.index = (m.index + 1) % m.items.length;
        try
        {
          builder.reload();
        }
        catch (Exception e)
        {

        }
      }
    }
  }
  
  public final void onTick(long t)
  {
    processPendingKeys();
    super.onTick(t);
  }

  public final void paintContent(Graphics g, int x, int y)
  {
    if (isVisible())
    {
      super.paintContent(g, x, y);
      this.drawOverlay(g);
    }
  }

  private Screen nextListener;
  private volatile boolean leftKeyPending;
  private volatile boolean fireKeyPending;
  private volatile boolean rightKeyPending;
  private AvatarBuilder avatarLoader;
  private Rect previewArea = new Rect(4, 0, 232, 266);
  private int yOffset = 32;
  private ImageResource shadowSprite;
  private ImageRenderer renderContext = new ImageRenderer();
  private boolean isNextMode = false;

}
