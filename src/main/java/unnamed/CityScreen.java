package unnamed;

import javax.microedition.lcdui.Graphics;

// Lists the cities of the lobby (GameSettings.getCities()), makes the chosen one current,
// fetches its map file "<name>_<level>.cit" into the images folder when it is missing, then opens the city (14).
public final class CityScreen extends Screen {
	private ListPanel list;
	private GameSettings settings;

	public CityScreen() {
		super(0, new Rect(0, 0, 240, 320), 0, Screen.defaultStyle, 0);
		init();
		settings = GameSettings.getInstance();
		addChild(createTitle(settings.getString(123), 13));

		list = new ListPanel(100, new Rect(4, 36, 232, 262), null, 20);
		list.setContent(PanelStyle.getPreset(0));
		addChild(list);

		City[] cities = settings.getCities();
		for (int i = 0; i < cities.length; i++) {
			ScrollingTextWidget item = new ScrollingTextWidget(i, cities[i].name, new Rect(0, 0, 100, 16), 0);
			item.setImages(PanelStyle.getPreset(0), PanelStyle.getPreset(0));
			item.tag = cities[i];
			list.addChild(item);
		}
	}

	// the list focuses its first row when shown: the city chosen last is focused after that
	public final void onShow() {
		super.onShow();
		if (settings.getCityIndex() >= 0 && settings.getCityIndex() < list.children.length) {
			list.findChildById(settings.getCityIndex());
		}
	}

	private void enterCity(Widget item) {
		City selected = (City) item.tag;
		if (settings.getCurrentCity() == null || !settings.getCurrentCity().name.equals(selected.name)) {
			// another city: MapScreen starts on its first map, on a free cell
			settings.setMapId(-1);
			settings.setSavedX((short) -1);
			settings.setSavedY((short) -1);
		}
		settings.setCurrentCity(selected);
		settings.setCityIndex(item.id);
		settings.saveGameConfig();

		int mapCheck = LevelLoader.checkMapFiles(selected.name, selected.level);
		// a city shipped in the jar ("<name>%<level>", read first by ResourceLoader.loadData) needs no download
		if ((mapCheck & 1) != 0 || ResourceLoader.getInstance().resourceExists(selected.name + "%" + selected.level)) {
			ScreenManager.getInstance().setType(14);
		} else if ((mapCheck & 8) != 0) {
			addChild(new DialogBox(this, 201, settings.getString(374), 1));
		} else {
			TransferScreen transfer = new TransferScreen(this, 107, 3);
			transfer.useDefaultPath = true;
			transfer.urlPrefix = GameSettings.getDefaultImagesPath();
			transfer.enqueueItem(selected.mapUrl, selected.name + "_" + selected.level + ".cit", "GameData", false);
			addChild(transfer);
		}
	}

	public final boolean handleEvent(Event event) {
		switch (event.type) {
		case 1: {
			if (!isBusy()) {
				KeyPressEvent key = (KeyPressEvent) event;
				Widget active = list.getActive();
				if (key.keyAction == 32 && active != null) {
					enterCity(active);
				} else {
					onKeyPressed(key.keyCode, key.keyAction);
				}
				return true;
			}
			break;
		}
		case 4: {
			Widget item = ((ItemEvent) event).item;
			if (!isBusy() && item != null && item.getParent() == list) {
				enterCity(item);
				return true;
			}
			break;
		}
		case 5: {
			if (!isBusy()) {
				KeyPressEvent key = (KeyPressEvent) event;
				if (key.keyCode == 1 && list.getActive() != null) {
					enterCity(list.getActive());
				} else if (key.keyCode == 2) {
					ScreenManager.getInstance().setType(12);
				}
				return true;
			}
			break;
		}
		// the map download ended: 7 = cancelled or failed
		case 3: {
			closeDialog();
			if (((PointerEvent) event).yPos == 7) {
				addChild(new DialogBox(this, 201, settings.getString(374), 1));
			} else {
				ScreenManager.getInstance().setType(14);
			}
			return true;
		}
		case 2: {
			if (((ActionEvent) event).target == 201) {
				closeDialog();
				return true;
			}
			break;
		}
		}
		return super.handleEvent(event);
	}

	public final void paint(Graphics g) {
		super.paint(g);
		super.paintOverlay(g);
	}
}
