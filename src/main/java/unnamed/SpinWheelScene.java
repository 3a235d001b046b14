/*
 * Runs a reward wheel drawn over a parent screen. Holding the action key raises a pointer heading,
 * and releasing it sends the charged amount as a reward request. startCollect later sets the wheel
 * spinning at a speed taken from that charge; update slows the spin, places the returned items
 * around the ring, and reveals them one at a time on a timer while particles burst from each.
 * Command 2 applies the rewards to the player and resets the state. Every tuning constant is read
 * from an int table that the static initializer fills before any instance exists.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;

public final class SpinWheelScene extends BaseScreen {

    // Numeric table unpacked from packedNumbers
    private static int[] numbers;

    /**
     * Created on the first call to getInstance and returned by every later call.
     */
    private static SpinWheelScene instance;

    /**
     * Set by enterFrom; paint, update and command 2 all dereference it, so enterFrom must run
     * before the scene is shown or updated.
     */
    private BaseScreen parentScene;
    private short itemId;
    /**
     * This initializer reads the table, which works only because the static block has already
     * filled it.
     */
    private boolean active = numbers[1] != 0;
    /**
     * Wheel rotation in fine units; it is divided by numbers[15] before being combined with slot
     * angles.
     */
    private int angle;
    /**
     * Amount subtracted from angle each update; the wheel turns only while this is above zero.
     */
    private int spinSpeed;
    /**
     * Pointer angle, charged upward in steps of numbers[3] while the key is held, between the
     * floor numbers[7] and the cap numbers[22].
     */
    private int heading;
    private int radius;
    private int slotAngle;
    private int slotCount;
    private boolean collecting;
    private boolean revealing;
    /**
     * Heading captured at key release; its excess over numbers[7] becomes both the sent reward
     * amount and extra spin speed in startCollect.
     */
    private int pendingReward;
    /**
     * Measured in tenths of a second (milliseconds / 100), like every elapsed-time comparison in
     * this class.
     */
    private long startTime;

    /**
     * Drawing calls use row as the x coordinate and col as the y coordinate.
     */
    private Position center;
    /**
     * Holds ItemData objects; startCollect replaces it with the vector it receives, and index i of
     * it maps to collected[i].
     */
    private Vector items;

    // Assets
    private Image normalImage;
    private Image ringImage;
    /**
     * Its frames are chosen by particle age in drawParticles.
     */
    private SpriteSheet particleEmitter;
    private Image slotImage;
    private Image highlightImage;
    /**
     * GameView objects whose startY and startX fields serve as horizontal and vertical velocity,
     * and whose index field serves as age.
     */
    private Vector particles;

    // Stage objects
    private MenuItem spinStage;
    private MenuItem idleStage;
    private MenuItem finalStage;

    /**
     * One reveal flag per item slot, with numbers[3] entries; update sets a flag when its item
     * appears.
     */
    private boolean[] collected;

    // Always equal to itself; the checks on it have no effect
    private static int guard;

    private static String rewardSuffix;
    private static String packedNumbers;

    static {
        // initStrings must run first because initNumbers unpacks packedNumbers, which initStrings
        // sets.
        initStrings();
        initNumbers();
    }

    /**
     * All images are fetched between ImageArchive.open and ImageArchive.release, so any new asset
     * load has to go inside that window.
     */
    public SpinWheelScene() {
        items = new Vector();
        startTime = 0L;

        ImageArchive.open(StringTable.archiveName);

        normalImage = ImageArchive.getImage("");
        ringImage = ImageArchive.getImage("");
        highlightImage = ImageArchive.getImage("");
        particleEmitter = SpriteSheet.load(
                "",
                numbers[4] * BaseScreen3.stepSize,
                numbers[4] * BaseScreen3.stepSize);
        slotImage = ImageArchive.getImage("");

        ImageArchive.release();

        // Narrow screens, whose center x is below numbers[5], get the radius numbers[6]; wider
        // ones get numbers[7].
        radius = (GameState.centerX < numbers[5]) ? numbers[6] : numbers[7];
        center = new Position(GameState.centerX, GameState.centerY);

        slotAngle = numbers[8];
        // Integer division, so a slot angle of 30 over a span of 360 would give 12 slots, and any
        // remainder is dropped.
        slotCount = numbers[9] / slotAngle;

        spinStage = new MenuItem(StringTable.spinLabel, numbers[1]);
        idleStage = new MenuItem(StringTable.idleLabel, numbers[2]);
        finalStage = new MenuItem(StringTable.finalLabel, numbers[10]);

        primaryItem = spinStage;
        heading = numbers[7];

        collected = new boolean[numbers[3]];
        particles = new Vector();
    }

    @Override
    public final void onCommand(int command, int param) {
        if (guard != guard) {
            int unused = guard;
        }
        switch (command) {
            case 0:
                active = numbers[2] != 0;
                return;
            case 1:
                return;
            case 2: {
                parentScene.show();
                revealing = numbers[1] != 0;
                primaryItem = spinStage;
                // Resets every reveal flag so the next session counts its reveals from nothing.
                for (int i = numbers[1]; i < numbers[3]; i++) {
                    collected[i] = numbers[1] != 0;
                }
                particles.removeAllElements();
                // Rewards reach the player only here, on close, starting with impact numbers[1].
                applyRewards(items, GameMidlet.player, numbers[1]);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Records where to return and which item the reward request concerns, sets the action key's
     * pressed flag to the same value the reset paths use, and then shows the scene.
     */
    public final void enterFrom(BaseScreen screen, short id) {
        if (guard != guard) {
            int unused = guard;
        }
        this.parentScene = screen;
        this.itemId = id;
        GameState.pressedKeys[numbers[0]] = numbers[1] != 0;
        super.show();
    }

    private static void initStrings() {
        if (guard != guard) {
            int unused = guard;
        }
        rewardSuffix = decodeString(new byte[]{});
        packedNumbers = decodeString(new byte[]{});
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match
    private static String decodeString(byte[] data) {
        if (guard != guard) {
            int unused = guard;
        }
        // The last two bytes hold the checksum, so the payload is two bytes shorter, and the input
        // must have at least two bytes.
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = {};
        for (int i = 0; i < length; i++) {
            // Each byte is XORed with its position times 13 and with one key byte, then a second
            // key byte is subtracted, all modulo 256; both key indices are masked to 0–15.
            decoded[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
                    & 0xff);
        }
        int checksum = 0;
        for (int i = 0; i < length; i++) {
            // The hash is kept to 16 bits; for the payload {1, 2} it goes 1, then 31 + 2 = 33, so
            // the trailer must be 0x00 0x21.
            checksum = checksum * 31 + (decoded[i] & 0xff) & 0xffff;
        }
        // The trailer is read big-endian: the high byte comes first.
        if (checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
            return "";
        }
        try {
            // An unsupported encoding exception also yields "".
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception exception) {
            return "";
        }
    }

    // Update logic
    @Override
    public final void handleInput() {
        if (guard != guard) {
            int unused = guard;
        }
        // Input is ignored while items are being revealed, so the pointer cannot be recharged
        // mid-payout.
        if (!revealing) {
            // In pointer mode, touch press and release are mirrored onto the action key's flags so
            // that one code path handles both input kinds.
            if (GameState.inputMode == numbers[2]) {
                if (GameState.pointerPressed) {
                    GameState.pressedKeys[numbers[0]] = numbers[2] != 0;
                }
                if (GameState.pointerReleased) {
                    GameState.releasedKeys[numbers[0]] = numbers[2] != 0;
                }
            }
            // Charging happens only while the key is held, no spin result is pending and the wheel
            // is active; otherwise the heading falls back toward numbers[7] by the same step.
            if (GameState.pressedKeys[numbers[0]] && !collecting && active) {
                if (heading < numbers[22]) {
                    heading += numbers[3];
                }
            } else if (heading > numbers[7]) {
                heading -= numbers[3];
            }
            if (GameState.releasedKeys[numbers[0]]) {
                // A release counts only if some charge has built up; the request carries only the
                // excess above the floor, and GameState.flush follows the send.
                if (heading > numbers[7] && !collecting && active) {
                    pendingReward = heading;
                    Commands.getInstance().sendReward(itemId, pendingReward - numbers[7]);
                    GameState.flush();
                }
                // The release flag is cleared whether or not it was used, so a release is handled
                // exactly once.
                GameState.releasedKeys[numbers[0]] = numbers[1] != 0;
            }
        }
        super.handleInput();
    }

    public static SpinWheelScene getInstance() {
        if (guard != guard) {
            int unused = guard;
        }
        if (instance == null) {
            return instance = new SpinWheelScene();
        }
        return instance;
    }

    @Override
    public final void paint(Graphics graphics) {
        if (guard != guard) {
            int unused = guard;
        }
        parentScene.drawContent(graphics);

        // HUD
        GameState.drawHud(graphics);

        // The same slot-angle derivation appears in update and in the second loop below; a change
        // to one should be made to all of them.
        int baseAngle = angle / numbers[15];
        for (int i = numbers[1]; i < slotCount; i++) {
            int slot;
            // Slot angles above numbers[9] wrap back by 360 so they stay comparable with the
            // visible arc bounds.
            if ((slot = baseAngle + i * slotAngle) > numbers[9]) {
                slot -= 360;
            }
            // Only slots whose angle lies within numbers[24]..numbers[25] are drawn.
            if (slot >= numbers[24] && slot <= numbers[25]) {
                int normalized = MathUtils.normalizeAngle(slot);
                // The product is shifted right by numbers[14] to remove the fixed-point scale of
                // the sine value; cosine is negated so the y offset runs opposite to screen y.
                int dx = radius * MathUtils.sin(normalized) >> numbers[14];
                int dy = -(radius * MathUtils.cos(normalized)) >> numbers[14];
                graphics.drawImage(slotImage, center.row + dx, center.col + dy, numbers[3]);
            }
        }
        if (revealing) {
            for (int i = numbers[1]; i < items.size(); i++) {
                // Item i appears once more than (i + numbers[2]) * numbers[0] tenths have passed
                // since startTime, so the items show up one after another.
                if (System.currentTimeMillis() / 100L - startTime > (i + numbers[2]) * numbers[0]) {
                    ItemData item;
                    // Category 1 shows the item icon and name, 2 shows stat A, 3 shows the price
                    // value under an empty label, and 4 shows stat B.
                    switch ((item = (ItemData) items.elementAt(i)).category) {
                        case 1:
                            GameData.getItem(item.quantity).drawImage(graphics, item.posX, item.posY, numbers[3]);
                            GameState.font.drawText(graphics, item.name, item.posX - numbers[26],
                                    item.posY - numbers[27], numbers[2]);
                            break;
                        case 2:
                            GameState.font.drawText(graphics, StringTable.rewardLabelA, item.posX,
                                    item.posY - BaseScreen3.lineHeight / numbers[10], numbers[10]);
                            GameState.font.drawText(graphics, String.valueOf(item.minLevel),
                                    item.posX - numbers[26], item.posY - numbers[16], numbers[2]);
                            break;
                        case 3:
                            GameState.font.drawText(graphics, "", item.posX,
                                    item.posY - BaseScreen3.lineHeight / numbers[10], numbers[10]);
                            GameState.font.drawText(graphics, String.valueOf(item.price),
                                    item.posX - numbers[26], item.posY - numbers[16], numbers[2]);
                            break;
                        case 4:
                            GameState.font.drawText(graphics, StringTable.rewardLabelB, item.posX,
                                    item.posY - BaseScreen3.lineHeight / numbers[10], numbers[10]);
                            GameState.font.drawText(graphics, String.valueOf(item.maxLevel),
                                    item.posX - numbers[26], item.posY - numbers[16], numbers[2]);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        // Counts the slots inside the reveal arc whose highlight has already been skipped, so each
        // one drops its highlight on the same stagger as the items.
        int revealedSlots = numbers[1];
        for (int i = numbers[1]; i < slotCount; i++) {
            int slot;
            if ((slot = baseAngle + i * slotAngle) > numbers[9]) {
                slot -= 360;
            }
            if (slot >= numbers[24] && slot <= numbers[25]) {
                int normalized = MathUtils.normalizeAngle(slot);
                int dx = radius * MathUtils.sin(normalized) >> numbers[14];
                int dy = -(radius * MathUtils.cos(normalized)) >> numbers[14];
                long elapsed = System.currentTimeMillis() / 100L - startTime;
                // Inside the reveal arc, a slot skips its highlight when the current timed step is
                // outside the window of numbers[0] tenths before the next reveal.
                if (revealing && slot >= numbers[18] && slot <= numbers[20]
                        && (elapsed > (revealedSlots + numbers[2]) * numbers[0]
                                || elapsed <= (revealedSlots + numbers[2]) * numbers[0] - numbers[0])) {
                    revealedSlots++;
                } else {
                    graphics.drawImage(highlightImage, center.row + dx, center.col + dy, numbers[3]);
                }
                graphics.drawImage(normalImage, center.row + dx, center.col + dy, numbers[3]);
            }
        }
        // ring
        graphics.drawRegion(ringImage, numbers[1], numbers[1], numbers[28], numbers[29], numbers[1], center.row,
                center.col, numbers[30]);
        graphics.drawRegion(ringImage, numbers[1], numbers[1], numbers[28], numbers[29], numbers[2], center.row,
                center.col, numbers[31]);
        // pointer triangle
        int tipAngle = MathUtils.normalizeAngle(heading);
        // The tip sits at about a numbers[3]-th of the radius plus numbers[10] along the heading.
        int tipX = (radius / numbers[3] + numbers[10]) * MathUtils.sin(tipAngle) >> numbers[14];
        int tipY = -((radius / numbers[3] + numbers[10]) * MathUtils.cos(tipAngle)) >> numbers[14];
        int leftAngle;
        // The base corners lie at heading ± numbers[7], wrapped into the 0..numbers[9] range, at
        // radius numbers[32].
        if ((leftAngle = heading + numbers[7]) > numbers[9]) {
            leftAngle -= 360;
        }
        int leftNormalized = MathUtils.normalizeAngle(leftAngle);
        int leftX = numbers[32] * MathUtils.sin(leftNormalized) >> numbers[14];
        int leftY = -(numbers[32] * MathUtils.cos(leftNormalized)) >> numbers[14];
        int rightAngle;
        if ((rightAngle = heading - numbers[7]) < 0) {
            rightAngle += 360;
        }
        int rightNormalized = MathUtils.normalizeAngle(rightAngle);
        int rightX = numbers[32] * MathUtils.sin(rightNormalized) >> numbers[14];
        int rightY = -(numbers[32] * MathUtils.cos(rightNormalized)) >> numbers[14];
        graphics.setColor(numbers[33]);
        graphics.fillTriangle(center.row + tipX, center.col + tipY, center.row + leftX, center.col + leftY,
                center.row + rightX, center.col + rightY);
        // center dot
        graphics.fillRoundRect(center.row - numbers[32], center.col - numbers[32], numbers[34], numbers[34],
                numbers[34], numbers[34]);
        // Particles are drawn only while the wheel spins or items are being revealed.
        if (revealing || spinSpeed > 0) {
            drawParticles(graphics);
        }
        super.paint(graphics);
    }

    @Override
    public final void update() {
        if (guard != guard) {
            int unused = guard;
        }
        // The parent keeps updating underneath, so the game behind the wheel does not freeze.
        parentScene.update();
        if (spinSpeed > 0) {
            angle -= spinSpeed;
            if (angle < 0) {
                // Rotation wraps by numbers[13] so that angle never goes negative.
                angle += numbers[13];
            }
            // Above numbers[14] the speed decreases by numbers[2] each frame; below it the wheel
            // coasts until angle lands on a slot boundary, where angle / numbers[15] is a multiple
            // of numbers[8], and then stops.
            if (spinSpeed < numbers[14]) {
                if (angle / numbers[15] % numbers[8] == 0) {
                    spinSpeed = numbers[1];
                }
            } else {
                spinSpeed -= numbers[2];
            }
            // Every numbers[16] frames during the spin, a burst spawns at a random slot.
            if (GameState.frameCounter % numbers[16] == numbers[17]) {
                int slotIndex = MathUtils.randomInt(slotCount);
                int slot;
                if ((slot = angle / numbers[15] + slotIndex * slotAngle) > numbers[9]) {
                    slot -= 360;
                }
                int normalized = MathUtils.normalizeAngle(slot);
                int dx = radius * MathUtils.sin(normalized) >> numbers[14];
                int dy = -(radius * MathUtils.cos(normalized)) >> numbers[14];
                spawnParticles(center.row + dx, center.col + dy);
            }
        } else if (collecting) {
            collecting = numbers[1] != 0;
            revealing = numbers[2] != 0;
            active = numbers[1] != 0;
            startTime = System.currentTimeMillis() / 100L;
            for (int i = numbers[1]; i < items.size(); i++) {
                ItemData item = (ItemData) items.elementAt(i);
                int slot;
                // The first three items go to slots numbers[18], numbers[19] and numbers[20]; any
                // further items share numbers[20].
                if (i == 0) {
                    slot = numbers[18];
                } else if (i == numbers[2]) {
                    slot = numbers[19];
                } else {
                    slot = numbers[20];
                }
                int normalized = MathUtils.normalizeAngle(slot);
                int dx = radius * MathUtils.sin(normalized) >> numbers[14];
                int dy = -(radius * MathUtils.cos(normalized)) >> numbers[14];
                item.posX = center.row + dx;
                item.posY = center.col + dy;
            }
        }
        if (primaryItem == idleStage) {
            int collectedCount = numbers[1];
            for (int i = numbers[1]; i < collected.length; i++) {
                if (collected[i]) {
                    collectedCount++;
                }
            }
            // The final stage is reached only when exactly numbers[3] flags are set.
            if (collectedCount == numbers[3]) {
                primaryItem = finalStage;
            }
        }
        for (int i = numbers[1]; i < particles.size(); i++) {
            GameView particle = (GameView) particles.elementAt(i);
            particle.posX += particle.startY;
            // Horizontal velocity shrinks toward zero by one unit per frame while it lies outside
            // numbers[12]..numbers[2]; vertical velocity grows by numbers[2] each frame.
            if (particle.startY > numbers[2] || particle.startY < numbers[12]) {
                particle.startY -= particle.startY / MathUtils.abs(particle.startY);
            }
            particle.posY += particle.startX;
            particle.startX += numbers[2];
            particle.index += numbers[2];
            // Particles older than numbers[15] frames are removed.
            if (particle.index > numbers[15]) {
                particles.removeElement(particle);
            }
        }
        if (revealing) {
            for (int i = numbers[1]; i < items.size(); i++) {
                // Uses the same timing as paint, so each item's burst spawns in the frame in which
                // it first appears.
                if (!collected[i] && System.currentTimeMillis() / 100L - startTime > (i + numbers[2]) * numbers[0]) {
                    collected[i] = numbers[2] != 0;
                    ItemData item = (ItemData) items.elementAt(i);
                    spawnParticles(item.posX, item.posY);
                }
            }
        }
    }

    /**
     * Category 1 crops the item's frame from its sprite page, scaled by stepSize, and shows it;
     * categories 2–4 add to a stat, experience or another stat and queue floating text. Each text
     * reward raises impact by 20 for the entries after it.
     */
    private static void applyRewards(Vector rewards, Unit target, int impact) {
        if (guard != guard) {
            int unused = guard;
        }
        for (int i = numbers[1]; i < rewards.size(); i++) {
            ItemData reward = (ItemData) rewards.elementAt(i);
            String msg = "";

            switch (reward.category) {
                case 1: {
                    Sprite2 item = GameData.getItem(reward.quantity);
                    SpriteFrame frm = GameData.rects[item.imageIndex];
                    int x = target.posX;
                    // The target must be a Mover, since the code casts it to one to read posY.
                    int y = ((Mover) target).posY - numbers[11];
                    int col = numbers[12];

                    int sx = frm.destX * BaseScreen3.stepSize;
                    int sy = frm.destY * BaseScreen3.stepSize;
                    int sw = frm.srcWidth * BaseScreen3.stepSize;
                    int sh = frm.srcHeight * BaseScreen3.stepSize;

                    Sprite3 page = GameData.getPageById((int) frm.spriteIndex);
                    Image cropped = MathUtils.cropImage(sx, sy, sw, sh, page.image);

                    GameState.drawSprite(numbers[1], x, y, col, cropped, impact);
                    break;
                }
                case 2: {
                    msg = new StringBuilder("+").append(reward.minLevel).append(StringTable.rewardLabelA).toString();
                    // Stat A goes through setStat, while category 4 writes stats[numbers[10]]
                    // directly.
                    target.setStat(target.stats[numbers[1]] + reward.minLevel);
                    impact += 20;
                    break;
                }
                case 3: {
                    msg = new StringBuilder("+").append(reward.price).append(rewardSuffix).toString();
                    target.setExperience(target.experience + reward.price);
                    impact += 20;
                    break;
                }
                case 4: {
                    msg = new StringBuilder("+").append(reward.maxLevel).append(StringTable.rewardLabelB).toString();
                    target.stats[numbers[10]] += reward.maxLevel;
                    impact += 20;
                    break;
                }
                default:
                    break;
            }

            // Category 1 and unknown categories leave msg empty, so they queue no text.
            if (!msg.equals("")) {
                int x = target.posX;
                int y = ((Mover) target).posY - numbers[11];
                int col = numbers[12];

                GameState.drawText(msg, x, y, col, numbers[2], impact);
            }
        }
    }

    /**
     * The player is matched by turnCount. Any other unit found by that id gets its rewards right
     * away, with a raised impact and no wheel, and rewards for an id that matches no unit are
     * dropped. For the player, the wheel starts spinning.
     */
    public final void startCollect(int targetId, int baseImpact, Vector rewards) {
        if (guard != guard) {
            int unused = guard;
        }
        if (targetId != GameMidlet.player.turnCount) {
            Unit target;
            if ((target = LevelMap.findSpriteById(targetId)) != null) {
                applyRewards(rewards, target, baseImpact + numbers[23] + numbers[15]);
                return;
            }
            return;
        }
        primaryItem = idleStage;
        items = rewards;
        // If numbers[23] were 10 and the key had been released 15 above the floor, the spin would
        // start at 25.
        spinSpeed = numbers[23] + (pendingReward - numbers[7]);
        collecting = numbers[2] != 0;
        GameState.refresh();
    }

    private void drawParticles(Graphics graphics) {
        if (guard != guard) {
            int unused = guard;
        }
        for (int i = numbers[1]; i < particles.size(); i++) {
            GameView particle = (GameView) particles.elementAt(i);
            // Frame index is particle age divided by numbers[0], so each frame lasts numbers[0]
            // updates.
            particleEmitter.drawFrame(particle.index / numbers[0], particle.posX, particle.posY, numbers[1],
                    numbers[3], graphics);
        }
    }

    private void spawnParticles(int posX, int posY) {
        if (guard != guard) {
            int unused = guard;
        }
        // Spawns numbers[14] particles; every numbers[10]-th one uses the multiplier numbers[12]
        // instead of numbers[2] for its horizontal speed.
        for (int n = numbers[1]; n < numbers[14]; n++) {
            int speed = numbers[2];
            if (n % numbers[10] == 0) {
                speed = numbers[12];
            }
            GameView particle;
            (particle = new GameView(posX, posY)).index = numbers[1];
            // Integer division by numbers[14] comes before the multiply, so small random values
            // give zero speed.
            particle.startY = speed * (MathUtils.randomInt(numbers[6]) / numbers[14]);
            particle.startX = -MathUtils.randomInt(numbers[21]) / numbers[14];
            particles.addElement(particle);
        }
    }

    // Unpacks four chars of packedNumbers into each int of the table
    private static void initNumbers() {
        if (guard != guard) {
            int unused = guard;
        }
        String s = packedNumbers;
        // Characters left over beyond a multiple of four are ignored.
        int count = s.length() / 4;
        numbers = new int[count];
        for (int j = 0; j < count; j++) {
            // The chars 0, 0, 1, 0x68 pack to (1 << 8) | 0x68 = 360.
            numbers[j] = s.charAt(j * 4) << 24 | s.charAt(j * 4 + 1) << 16 | s.charAt(j * 4 + 2) << 8
                    | s.charAt(j * 4 + 3);
        }
    }

}
