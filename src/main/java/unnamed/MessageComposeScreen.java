/*
 * Full-screen chat input: a text field beneath an existing RichTextView. Key events reach onKey
 * only while the screen isn't busy. On the matching key the typed line is shown locally as name
 * and text, sent as a chat packet, and the field is cleared.
 */
package unnamed;

import java.io.IOException;

public final class MessageComposeScreen extends Screen {

	private RichTextView chatView;

	private TextField messageField;

	private GameSettings profile;

	private static final String[] defaultMessages = new String[]{ "strzalka_dol"};

	public MessageComposeScreen(RichTextView chatView) {
		super(0, new Rect(0, 0, 240, 320),
				0, PanelStyle.getPreset(0), 1);

		handler.addCommand(1, 1, "Close");

		// Auto-scroll is turned off on the shared chat view passed in.
		chatView.autoScroll = false;

		this.chatView = chatView;

		messageField = new TextField(200, "", new Rect(0,
				282, 240, 20), 8, 6);
		
		messageField.setEnabled(true);

		addChild(messageField);

		profile = GameSettings.getInstance();
	}

	public boolean handleEvent(Event message) {
		switch (message.type) {
		case 1:
			if ( !isBusy() ) {
				KeyPressEvent kpe = (KeyPressEvent) message;
				onKey(kpe.keyCode, kpe.keyAction);
				return true;
			}
		}
		return super.handleEvent(message);
	}

	public final void onKey(int keyCode, int action) {
		super.onKey(keyCode, action);

		// Non-short-circuit &, so both comparisons are evaluated; an empty field is only cleared
		// and nothing is sent.
		if ((keyCode != 15) & (action == 32)) {
			messageField.setEditable(true);

			String text = messageField.getText();

			String playerName = profile.getPlayerName();

			if (text.length() != 0) {
				chatView.appendText(playerName + ": " + text);

				// Each appended message is paired with removal of the view's top line.
				chatView.removeTopLine();

				setIdleTimeout(200);

				try {
					// A send failure is only printed; the message stays in the local view.
					GameView.openConnection(false).sendPacket(PacketFactory.createChatLine(profile
							.getUserId(), profile.getSessionId(), 0,
							text));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			messageField.setText("");
		}

	}
}
