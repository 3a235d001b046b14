/*
 * Runs the local player's timed action turn on top of GameScreen2, tracking one RopeBody per
 * acting unit in the shared GameScreen2.ropes vector. Server-driven calls (addActor, startReplay,
 * finishActionFor, resetFor, openMenu, onResult) create, arm, finish or remove those bodies.
 * During the player's swing, inputs go into inputBuffer one slot per frame, from keys or
 * automatically after holdDelay. A full buffer is sent with PacketSender. All tuning values come
 * from the static constants array, which the static initializer fills before any instance exists.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;

/**
 * Reached through getInstance; update, paint and key handling pass through to GameScreen2 and only
 * add behaviour while currentAction is swinging and not grounded.
 */
public final class BattleScene extends BaseScreen {
	/**
	 * Created by the first getInstance call and reused afterwards.
	 */
	private static BattleScene instance;

	/**
	 * A square sheet, constants[5] * stepSize on each side, loaded in the constructor.
	 */
	public SpriteSheet label;

	/**
	 * Set by startReplay from the last screen point of currentAction; paint draws the current
	 * frame here, with targetY scaled by stepSize.
	 */
	private int targetX;
	private int targetY;
	/**
	 * Milliseconds of inactivity after which update pushes input constants[3] by itself; the value
	 * constants[21] disables the overlay and pushes a first input at once.
	 */
	private short holdDelay;

	/**
	 * Shared cursor into both inputBuffer and frames; inputs past the buffer end are counted but
	 * not stored.
	 */
	private int frameIndex;
	/**
	 * Null until startReplay runs for the local player, which is why update checks it.
	 */
	private byte[] inputBuffer;
	private long lastInputTime;

	private Image[] frames;

	/**
	 * Starts as a placeholder so the swinging/grounded checks never see null; addActor replaces it
	 * for the local player.
	 */
	private RopeBody currentAction = new RopeBody();

	/**
	 * Counts down in update while the player is in state constants[0]; each time it drops below
	 * zero the body is nudged with moveToAnchor(constants[4]).
	 */
	private int countdown;

	/**
	 * ImageArchive.open must come before getImage and load, and release after them.
	 */
	public BattleScene() {
		frameIndex = constants[3];

		normalState = new MenuItem(StringTable.httpMethodGet, constants[3]);
		returnState = new MenuItem(StringTable.httpMethodPost, constants[4]);

		aimState = new MenuItem(StringTable.aimText, constants[0]);
		super.primaryItem = normalState;

		ImageArchive.open(StringTable.archiveName);
		icon = ImageArchive.getImage(imageName);

		label = SpriteSheet.load("", constants[5] * BaseScreen3.stepSize, constants[5] * BaseScreen3.stepSize);

		ImageArchive.release();

		phase = constants[6];
	}

	@Override
	public final void onCommand(int i, int j) {
		switch (i) {
		default:
			break;

		// If the player is no longer in either action state, it goes back to GameScreen2 first; in
		// every case the request goes out and primaryItem is cleared so the command cannot be
		// issued twice.
		case 0: if (((Mover) GameMidlet.player).state != constants[0] && ((Mover) GameMidlet.player).state != constants[1])
				GameScreen2.getInstance().show();

			PacketSender ps;

			(ps = PacketSender.getInstance()).open((byte) constants[2]);
			ps.finish();

			GameState.startWaiting();

			super.primaryItem = null;
			break;

		case 1:	PacketSender.getInstance().sendRequest();

			GameState.startWaiting();
			break;

		// The turn is unwound locally before the request is sent.
		case 2: endTurn();

			PacketSender.getInstance().sendRequest();
			break;
		}
	}

	/**
	 * Linear scan returning the first body whose host has the given turnCount, or null.
	 */
	public static RopeBody findAction(int i) {
		for (int j = constants[3]; j < GameScreen2.ropes.size(); j++) {
			RopeBody ac;

			if ((ac = (RopeBody) GameScreen2.ropes.elementAt(j)).host.turnCount == i)
				return ac;
		}

		return null;
	}

	@Override
	public final void onSelect(int i, int j) {
		
	}

	@Override
	public final void onKeyDown(int i) {
		// During an active swing, key codes 50, 52, 54 and 56 (MIDP number keys 2, 4, 6, 8) only
		// mark heldKeys, and other keys are dropped.
		if (currentAction.swinging && !currentAction.grounded) {
			switch (i) {
			case 50:
			case 52:
			case 54:
			case 56: GameState.heldKeys[i - constants[17]] = constants[4] != 0;

				break;
			}
		}
		else
			GameScreen2.getInstance().onKeyDown(i);
	}

	/**
	 * Must run before initKeys, which reads encodedConstants.
	 */
	private static void initStrings() {
		imageName = decodeText(new byte[] {});

		encodedConstants = decodeText(new byte[] {});
	}

	public final void startReplay(int objectId, int itemId, short holdDelay, byte[][] frames) {
		RopeBody ac;

		// Only a found, pinned body whose host is in one of the two action states and not yet
		// swinging gets armed; each other case returns without effect.
		if ((ac = findAction(objectId)) != null && ac.pinned != 0) {
			if (((Mover) ac.host).state != constants[1] && ((Mover) ac.host).state != constants[0])
				return;

			if (ac.swinging)
				return;

			ac.swinging = constants[4] != 0;
			ac.moveToAnchor(constants[3]);
			((Mover) ac.host).state = (byte) constants[0];

			ac.itemId = itemId;

			if (holdDelay != constants[21])
				GameState.addFloatText(StringTable.moveMessage, ((Sprite) ac.host).posX, ((Sprite) ac.host).posY - constants[11], constants[21], constants[4], constants[21]);

			// Only the local player's turn gets a timer, an image per received byte array and an
			// input buffer of the same length.
			if (objectId == GameMidlet.player.turnCount) {
				lastInputTime = System.currentTimeMillis();
				frameIndex = constants[3];
				countdown = constants[0];

				this.frames = new Image[frames.length];

				inputBuffer = new byte[frames.length];

				for (int j = constants[3]; j < this.frames.length; j++)
					this.frames[j] = MathUtils.createImageFromBytes(frames[j]);

				this.holdDelay = holdDelay;

				// Taken from currentAction, the player's own body, not from ac.
				targetX = currentAction.screenPoints[currentAction.segmentCount - constants[0]].row;
				targetY = currentAction.screenPoints[currentAction.segmentCount - constants[0]].col - constants[26];

				if (holdDelay == constants[21])
					pushInput(constants[3]);

				if (holdDelay != constants[21])
					GameSession.setPendingData(frames);
			}
		}
	}

	/**
	 * Shifts the player by constants[7] in the direction lastState gives (0 moves left) and up by
	 * constants[8], then drops currentAction and returns to GameScreen2.
	 */
	private void endTurn() {
		GameMidlet.player.resetMove();

		if (((Mover) GameMidlet.player).lastState == 0)
			((Sprite) GameMidlet.player).posX -= constants[7];
		else
			((Sprite) GameMidlet.player).posX += constants[7];

		((Sprite) GameMidlet.player).posY -= constants[8];

		Camera.setOffsetX(GameState.screenWidth / constants[8]);

		GameScreen2.ropes.removeElement(currentAction);
		
		GameScreen2.getInstance().show();
	}

	private void pushInput(int i) {
		// Stamped first so the automatic push in update waits a full holdDelay after this input.
		lastInputTime = System.currentTimeMillis();
	
		if (frameIndex < inputBuffer.length)
			inputBuffer[frameIndex] = (byte) i;
	
		frameIndex += constants[4];
	
		// Leaving state constants[0] snaps the body back and restarts countdown.
		if (((Mover) GameMidlet.player).state != constants[0]) {
			currentAction.moveToAnchor(constants[3]);
			countdown = constants[0];
		}
	
		// With a 3-slot buffer and a step of 1, the third push makes frameIndex 3, so grounded is
		// set, which stops update, handleInput and feedInput, and the buffer is sent.
		if (frameIndex >= inputBuffer.length) {
			currentAction.moveToAnchor(constants[3]);
			currentAction.grounded = constants[4] != 0;

			(PacketSender.getInstance()).sendBlob(constants[4] != 0, inputBuffer);

			GameState.startWaiting();
		}
	}

	/**
	 * Any earlier body for the same unit is replaced. A unit not in state constants[0] only gets
	 * its host and awaitingLanding set and is attached later.
	 */
	public final void addActor(int itemId) {
		Unit actor;

		if ((actor = LevelMap.findSpriteById(itemId)) != null) {
			RopeBody ac;
	
			if ((ac = findAction(actor.turnCount)) != null)
				GameScreen2.ropes.removeElement(ac);
	
			ac = new RopeBody();
	
			if (actor.turnCount == GameMidlet.player.turnCount) {
				GameState.stopWaiting();
	
				this.currentAction = ac;
			}
			else
				ac = new RopeBody();

			GameScreen2.ropes.addElement(ac);
	
			if (((Mover) actor).state != constants[0]) {
				ac.host = actor;
				ac.awaitingLanding = constants[4] != 0;
				
				return;
			}
	
			ac.attach(actor);
		}
	}

	public static BattleScene getInstance() {
		if (instance == null)
			return instance = new BattleScene();

		return instance;
	}

	@Override
	public final void update() {
		// The underlying screen updates first; the automatic input and countdown only apply during
		// an active swing.
		GameScreen2.getInstance().update();
	
		if (currentAction.swinging && !currentAction.grounded) {
			if (inputBuffer != null && frameIndex < inputBuffer.length && (System.currentTimeMillis() - lastInputTime) > holdDelay)
				pushInput(constants[3]);
	
			if (((Mover) GameMidlet.player).state == constants[0] && (countdown -= constants[4]) < 0) {
				countdown = constants[3];
				
				currentAction.moveToAnchor(constants[4]);
			}
		}
	}

	@Override
	public final void onEvent(int i) {
		switch (i) {
		default:
			break;

		case 0:	endTurn();
			GameState.closeDialog();
			break;
		}
	}

	/**
	 * If the unit is not on the map, ItemListScreen2.items is searched; with no break, the last
	 * match wins. stopWaiting runs even when no unit is found.
	 */
	public final void openMenu(int objectId, byte itemIds, byte preloadPending, int maxSelect, short flags) {
		Unit from;

		if ((from = LevelMap.findSpriteById(objectId)) == null && ItemListScreen2.items != null)
			for (int j = constants[3]; j < ItemListScreen2.items.size(); j++) {
				Unit un;
	
				if ((un = (Unit) ItemListScreen2.items.elementAt(j)).turnCount == objectId)
					from = un;
			}
		
		if (from != null) {
			Vector vd;
	
			(vd = new Vector()).addElement(new UnitInfoPanel(this, null, constants[3], from, itemIds, preloadPending, maxSelect, flags));

			TabScreen console = TabScreen.getInstance();
			String[] titles = new String[constants[4]];

			titles[constants[3]] = StringTable.primaryHostName;

			console.setTabs(titles, new Vector[constants[4]], vd);

			TabScreen.getInstance().show();
		}

		GameState.stopWaiting();
	}

	/**
	 * On success the player's body is reset and this screen shown with its normal item; otherwise
	 * secondFallThrough is shown as a message owned by this screen.
	 */
	public final void onResult(boolean firstFallThrough, String secondFallThrough) {
		if (firstFallThrough) {
			currentAction.reset();

			super.primaryItem = normalState;
			
			show();

			Camera.setOffsetX(GameState.screenWidth / constants[19]);

			GameState.stopWaiting();
		}
		else
			GameState.showMessage(secondFallThrough, constants[3], this);
	}

	// Returns an empty string when the checksum in the last two bytes does not match.
	private static String decodeText(byte[] data) {
		// The last two bytes hold the checksum, so only the rest is payload.
		int length = data.length - 2;
		byte[] decoded = new byte[length];
		byte[] key = {};

		// Each byte is XORed with i*13 and one key byte, then a second key byte is subtracted, all
		// modulo 256.
		for (int i = 0; i < length; i++)
			decoded[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff) & 0xff);

		int checksum = 0;

		// Rolling hash kept to 16 bits: bytes 1 and 2 give (0*31+1)*31+2 = 33.
		for (int i = 0; i < length; i++)
			checksum = checksum * 31 + (decoded[i] & 0xff) & 0xffff;

		// The stored checksum is big-endian: data[length] is the high byte.
		if (checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff))
			return "";

		try {
			return new String(decoded, 0, length, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public final void paint(Graphics g) {
		GameScreen2.getInstance().drawContent(g);
	
		// The overlay appears only outside a GameSession, during an active swing, and when
		// holdDelay is not the disabling value.
		if (GameSession.currentSession() == null && currentAction.swinging && !currentAction.grounded && holdDelay != constants[21]) {
			GameState.prepareOverlay(g);
	
			// The overlay is drawn in world coordinates, so the camera offset is undone here.
			g.translate(-Camera.getInstance().currentX, -Camera.getInstance().currentY);
			g.setColor(constants[22]);
	
			if (frames != null && frameIndex < frames.length) {
				// For the first 50 ms after an input the box uses constants[24], then
				// constants[23].
				if ((System.currentTimeMillis() - lastInputTime) > 50L)
					g.setColor(constants[23]);
				else
					g.setColor(constants[24]);
	
				g.fillRoundRect(targetX - constants[4], targetY * BaseScreen3.stepSize - constants[4], frames[frameIndex].getWidth() + constants[0], frames[frameIndex].getHeight() + constants[0], constants[25], constants[25]);
	
				g.drawImage(frames[frameIndex], targetX, targetY * BaseScreen3.stepSize, constants[3]);
			}
		}
	
		// Drawn last so the base screen's items sit above the overlay.
		super.paint(g);
	}

	public final void resetFor(int objectId) {
		RopeBody ac = findAction(objectId);
	
		// For the local player the menu is restored, but primaryItem is cleared again if a body
		// existed and the session is waiting.
		if (objectId == GameMidlet.player.turnCount) {
			super.primaryItem = normalState;
		
			secondaryItem = aimState;
	
			GameState.stopWaiting();

			if (ac != null && GameSession.isWaitingState())
				super.primaryItem = null;
		}
		
		if (ac != null)
			GameScreen2.ropes.removeElement(ac);
	}

	// Packs every four characters of the decoded string into one int.
	private static void initKeys() {
		String data = encodedConstants;

		int count = data.length() / 4;
		int i = 0;

		constants = new int[count];

		while (i < count) {
			// Big-endian: the characters \0 \0 \1 \2 give 258; a trailing group of fewer than four
			// characters is dropped.
			constants[i] = (data.charAt(i * 4) << 24) | (data.charAt(i * 4 + 1) << 16) | (data.charAt(i * 4 + 2) << 8) | data.charAt(i * 4 + 3);
			
			i++;
		}
	}

	/**
	 * The parameters hide the fields of the same name; targetX and targetY fields are left
	 * unchanged.
	 */
	public final boolean canStartAt(int targetX, int targetY) {
		cameraX = GameState.screenHeight - (GameState.screenHeight / constants[9]);

		// cameraX is capped at screenHeight - constants[10] * stepSize.
		if (cameraX > (GameState.screenHeight - constants[10] * BaseScreen3.stepSize))
			cameraX = (GameState.screenHeight - constants[10] * BaseScreen3.stepSize);

		cameraY = constants[11];

		// cameraY is raised to at least the map's offset, (screenWidth - mapWidth * constants[12])
		// / constants[0], plus constants[13] steps.
		if (cameraY < (((GameState.screenWidth - LevelMap.mapWidth * constants[12]) / constants[0]) + (constants[13] * BaseScreen3.stepSize)))
			cameraY = (((GameState.screenWidth - LevelMap.mapWidth * constants[12]) / constants[0]) + (constants[13] * BaseScreen3.stepSize));

		frameIndex = constants[3];

		int tileIndex = LevelMap.findTileIndex(targetX, targetY);
	
		// The tile after the target decides facing; a match on any of the three values mirrors
		// cameraY across the screen width.
		if (LevelMap.tiles[tileIndex + constants[4]] == constants[14] || LevelMap.tiles[tileIndex + constants[4]] == constants[15] || LevelMap.tiles[tileIndex + constants[4]] == constants[1]) {
			((Mover) GameMidlet.player).lastState = (byte) constants[3];

			cameraY = GameState.screenWidth - cameraY;
		}
		else
			((Mover) GameMidlet.player).lastState = Mover.defaultState;

		GameMidlet.player.setTarget(targetX, targetY);

		PacketSender ps;

		(ps = PacketSender.getInstance()).open((byte) constants[16]);
		ps.finish();

		GameState.startWaiting();

		secondaryItem = aimState;

		GameState.resetInput();

		return constants[4] != 0;
	}

	public final void feedInput(int keyCode) {
		if (currentAction.swinging && !currentAction.grounded)
			pushInput(keyCode);
	}

	public static void startActionFor(int objectId, int x) {
		Unit actor;
	
		if ((actor = LevelMap.findSpriteById(objectId)) != null && (((Mover) actor).state == constants[0] || ((Mover) actor).state == constants[1])) {
			// A body for a remote unit, with its end point placed to the unit's right plus a
			// random spread of up to constants[28].
			RopeBody ac = new RopeBody();
	
			GameScreen2.ropes.addElement(ac);
	
			ac.attach(actor);
			ac.resetToRest();
	
			ac.bodyPoints[ac.segmentCount - constants[4]].row = actor.posX + constants[10] + (BaseScreen3.stepSize - constants[4]) * constants[27] + MathUtils.randomInt(constants[28]);
			ac.bodyPoints[ac.segmentCount - constants[4]].col = ((Sprite) actor).posY;
	
			// Pinning it is what lets startReplay arm this body later.
			ac.pinned = constants[4];
			ac.stateTimer = constants[21];
	
			ac.moveToAnchor(constants[4]);
	
			// x == constants[0] starts it swinging; x == constants[19] also grounds it and sets
			// bendAngle.
			if (x == constants[0])
				ac.swinging = constants[4] != 0;
			else if (x == constants[19]) {
				ac.swinging = constants[4] != 0;
				ac.grounded = constants[4] != 0;
	
				ac.bendAngle = constants[0];
			}
		}
	}

	@Override
	public final void handleInput() {
		if (currentAction.swinging && !currentAction.grounded) {
			// The else-if chain records at most one key per call, checked in this order.
			if (GameState.isKeyPressed(constants[0]))
				pushInput(constants[0]);
			else if (GameState.isKeyPressed(constants[9]))
				pushInput(constants[4]);
			else if (GameState.isKeyPressed(constants[18]))
				pushInput(constants[19]);
			else if (GameState.isKeyPressed(constants[20]))
				pushInput(constants[9]);
		}

		super.handleInput();
	}

	public final void finishActionFor(int objectId, int itemId) {
		RopeBody ac;
	
		if ((ac = findAction(objectId)) != null) {
			// A host that has left both action states just loses its body.
			if (((Mover) ac.host).state != constants[0] && ((Mover) ac.host).state != constants[1]) {
				GameScreen2.ropes.removeElement(ac);
	
				return;
			}
	
			// A negative itemId shows the cancel text, except for the local player inside a
			// session.
			if (itemId < 0 && (ac.host.turnCount != GameMidlet.player.turnCount || GameSession.currentSession() == null))
				GameState.addFloatText(StringTable.cancelMessage, ((Sprite) ac.host).posX, ((Sprite) ac.host).posY - constants[11], constants[21], constants[4], constants[21]);
	
			ac.itemId = itemId;
			ac.grounded = constants[4] != 0;
	
			ac.moveToAnchor(constants[3]);
	
			if (ac.host.turnCount == GameMidlet.player.turnCount) {
				GameState.stopWaiting();
	
				if (GameSession.currentSession() != null) {
					secondaryItem = null;
					
					GameSession.pauseSession(constants[4] != 0);
				}
				else
					secondaryItem = returnState;
			}
		}
		else if (objectId == GameMidlet.player.turnCount && GameSession.currentSession() != null) {
			endTurn();
			
			GameSession.pauseSession(constants[3] != 0);
		}
	}

	/**
	 * Filled once from encodedConstants; every index used in this class reads from it.
	 */
	private static int[] constants;
	private static String encodedConstants;

	/**
	 * Name of the icon image read from the archive in the constructor.
	 */
	private static String imageName;

	public Image icon;

	private int phase;

	private MenuItem normalState;
	private MenuItem returnState;
	private MenuItem aimState;
	/**
	 * Both computed in canStartAt from screen and map sizes.
	 */
	private int cameraX;
	private int cameraY;

	static {
		// Runs before any instance exists, so the constructor can already read constants.
		initStrings();
		initKeys();
	}
}
