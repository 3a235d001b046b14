/*
 * Runs a screen-wide particle layer driven as an Updatable. The constructor fills a Vector of
 * GameView records with random positions around the camera and map. update() moves them each frame
 * under a wind model shared by all instances, and paint() draws them by kind: kind 0 as filled
 * rectangles, kind 1 as rain sprite frames, kind 2 as frames of an animation found by slot, and
 * kind 3 as snow sprite rows. Positions are kept scaled by configValues[1] and divided back when
 * compared or drawn. A particle that falls past its limit is moved to a new random spot, or
 * removed while the inherited active flag is set, which ends the effect once none remain.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ParticleEffect extends Updatable {

	private byte kind;
	private int startSeconds;
	private int particleCount;
	/**
	 * Used by kind 2 as a count of elapsed seconds, and each second beyond it thins the particle
	 * list in update.
	 */
	public int spawnCount;
	private Vector particles;

	// Decodes an obfuscated byte array; the last two bytes hold a checksum of the result.
	private static String decodeString(byte[] encoded) {
		int len = encoded.length - 2;
		byte[] out = new byte[len];
		byte[] keys = new byte[0];
		
		for (int i = 0; i < len; i++) {
			int decoded = (encoded[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (keys[i * 7 + 3 & 0xF] & 0xFF);
			decoded = (decoded - (keys[i & 0xF] & 0xFF)) & 0xFF;
			out[i] = (byte) decoded;
		}
		
		int hash = 0;
		for (int i = 0; i < len; i++)
			hash = (hash * 31 + (out[i] & 0xFF)) & 0xFFFF;
		
		if (hash != (((encoded[len] & 0xFF) << 8) | (encoded[len + 1] & 0xFF)))
			return "";
		
		try {
			return new String(out, 0, len, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
	/**
	 * Wind state is static, so every effect drifts with the same gust, and configValues[3] is the
	 * resting gust level.
	 */
	private static int windStrength;
	private static int windGust;
	/**
	 * Frames left before a raised gust may start to decay.
	 */
	private static int gustTimer;
	private static int[] configValues;
	private static String encodedConfig;
	/**
	 * The rain sheet is loaded once and kept for later instances, while the snow sheet is reloaded
	 * by each kind 3 instance.
	 */
	private static SpriteSheet rainImage;
	private static SpriteSheet snowImage;
	private static String rainSpritePath;
	private static String snowSpritePath;

	// Packs every four chars of the decoded string into one int.
	private static void initIntConfig() {
		String encoded = encodedConfig;
		int count = encoded.length() / 4;
		configValues = new int[count];
		for (int i = 0; i < count; i++) {
			configValues[i] = (encoded.charAt(i * 4) << 24) | (encoded.charAt(i * 4 + 1) << 16) | (encoded.charAt(i * 4 + 2) << 8) | encoded.charAt(i * 4 + 3);
		}
	}

	private static void initEncodedConfig() {
		rainSpritePath = decodeString(new byte[]{});
		snowSpritePath = decodeString(new byte[]{});
		byte[] encoded = new byte[]{(byte) 0xAA, (byte) 0x37, (byte) 0x06, (byte) 0x25, (byte) 0x6D, (byte) 0xC1, (byte) 0xB0, (byte) 0x3F, (byte) 0xCE, (byte) 0x02, (byte) 0xD3, (byte) 0x80, (byte) 0x24, (byte) 0x06, (byte) 0x67, (byte) 0x49, (byte) 0x7A, (byte) 0xE7, (byte) 0xE9, (byte) 0x36, (byte) 0xA5, (byte) 0x91, (byte) 0xE0, (byte) 0x45, (byte) 0xC0, (byte) 0x32, (byte) 0x03, (byte) 0x51, (byte) 0x32, (byte) 0xD6, (byte) 0x57, (byte) 0x1C, (byte) 0x3A, (byte) 0x97, (byte) 0xA6, (byte) 0xC5, (byte) 0x8B, (byte) 0x61, (byte) 0x10, (byte) 0x95, (byte) 0xA1, (byte) 0x62, (byte) 0x73, (byte) 0x21, (byte) 0x78, (byte) 0x23, (byte) 0x40, (byte) 0xAB, (byte) 0x19, (byte) 0x00, (byte) 0xD5, (byte) 0x56, (byte) 0x3C, (byte) 0x31, (byte) 0x40, (byte) 0xA5, (byte) 0x02, (byte) 0x92, (byte) 0xE0, (byte) 0x4C, (byte) 0x89, (byte) 0x15, (byte) 0x34, (byte) 0xC1, (byte) 0xEA, (byte) 0x77, (byte) 0x46, (byte) 0xFD, (byte) 0x2D, (byte) 0x01, (byte) 0x70, (byte) 0xFB, (byte) 0x0E, (byte) 0xC2, (byte) 0x93, (byte) 0xCE, (byte) 0x64, (byte) 0x46, (byte) 0x27, (byte) 0x28, (byte) 0xCD, (byte) 0x1A};
		encodedConfig = decodeString(encoded);
	}

	public ParticleEffect(int type, int count) {
		particles = new Vector();
		particleCount = configValues[0];

		kind = (byte) type;
		// The caller's count is scaled, and a separate multiplier applies when
		// BaseScreen3.stepSize equals configValues[2].
		particleCount = count * configValues[1];
		if (BaseScreen3.stepSize == configValues[2])
			particleCount = count * configValues[3];

		// Wall-clock seconds at creation, and kind 2 measures its thinning against this.
		startSeconds = (int) (System.currentTimeMillis() / 1000L);

		// Kinds 0, 1 and 3 replace the count, while kind 2 keeps the scaled caller count.
		switch (type) {
			case 0:
				// Kind 0 density grows with screen area plus a fixed extra.
				particleCount = (GameState.screenWidth * GameState.screenHeight) / configValues[4] + configValues[5];
				break;
			case 1:
				particleCount = configValues[6];
				if (rainImage == null) {
					// The image archive is opened only around the sprite load and released right
					// after it.
					ImageArchive.open(Strings.imageSource);
					rainImage = SpriteSheet.load(rainSpritePath, configValues[7] * BaseScreen3.stepSize, configValues[1] * BaseScreen3.stepSize);
					ImageArchive.release();
				}
				break;
			case 3:
				particleCount = (GameState.screenWidth * GameState.screenHeight) / configValues[4];
				ImageArchive.open(Strings.imageSource);
				snowImage = SpriteSheet.load(snowSpritePath, configValues[3] * BaseScreen3.stepSize, configValues[3] * BaseScreen3.stepSize);
				ImageArchive.release();
				break;
		}

		for (int i = configValues[0]; i < particleCount; i++) {
			// The start Y is spread randomly over a band that begins above the camera top, scaled
			// to fixed point.
			GameView p = new GameView(configValues[0], 
				(((Camera.getInstance().currentY - (GameState.screenHeight << configValues[2])) + MathUtils.randomInt(GameState.screenHeight << configValues[2])) * configValues[1]));

			// The start X can fall from a little left of the screen to past the map's right edge.
			p.posX = (-GameState.screenWidth / configValues[8] + MathUtils.randomInt(LevelMap.mapWidth * LevelMap.tileSize + GameState.screenWidth)) * configValues[1];

			// startX serves as a depth layer that later controls speed, size, parallax and the
			// snow row, and its random range depends on the kind.
			if (type != configValues[9] && kind != configValues[8])
				p.startX = MathUtils.randomInt(configValues[10]);
			else p.startX = MathUtils.randomInt(configValues[9]);

			p.offsetY = configValues[7] + (MathUtils.randomInt(configValues[9]) << configValues[8]);
			p.width = MathUtils.randomPick(configValues[11], configValues[2]);
			// The animation phase starts at a random point below its wrap value offsetY.
			p.index = MathUtils.randomInt(p.offsetY);
			p.flags = (byte) MathUtils.randomInt(configValues[12]);
			particles.addElement(p);
		}

		// An exchange sort: each later element whose startX is smaller than the one in slot i is
		// swapped into slot i, so slot i ends with the smallest startX it was compared with.
		if (type == configValues[8]) {
			for (int i = configValues[0]; i < particles.size() - configValues[2]; i++) {
				GameView a = (GameView) particles.elementAt(i);
				for (int j = i + configValues[2]; j < particles.size(); j++) {
					GameView b = (GameView) particles.elementAt(j);
					if (a.startX <= b.startX)
						continue;
					particles.setElementAt(a, j);
					particles.setElementAt(b, i);
					a = b;
				}
			}
		}
	}

	static {
		// The config is decoded before it is packed, and both happen before the wind fields read
		// configValues.
		initEncodedConfig();
		initIntConfig();
		windGust = configValues[3];
		windStrength = MathUtils.randomPick(configValues[2], configValues[11]);
	}

	/**
	 * While active, a particle is dropped instead of respawned, and particleCount is refreshed so
	 * the update and paint loops see the shorter list.
	 */
	private void recycleParticle(GameView p) {
		if (active) {
			particles.removeElement(p);
			particleCount = particles.size();
			if (particles.size() == 0) {
				super.unregister();
			}
			return;
		}
		// The respawn Y is random within a band offset from the camera by GameState.viewOffsetY.
		p.posY = (Camera.getInstance().currentY - GameState.viewOffsetY + MathUtils.randomInt(GameState.screenHeight << configValues[2])) * configValues[1];
		p.posX = (-GameState.screenWidth / configValues[8] + MathUtils.randomInt(LevelMap.mapWidth * LevelMap.tileSize + GameState.screenWidth)) * configValues[1];
	}

	@Override
	public final void paint(Graphics g) {
		GameState.prepareGraphics(g);
		// After this translation, drawing uses world coordinates.
		g.translate(-Camera.getInstance().currentX, -Camera.getInstance().currentY);
		switch (kind) {
			case 0:
				g.setColor(configValues[13]);
				for (int i = configValues[0]; i < particleCount; i++) {
					GameView p = (GameView) particles.elementAt(i);
					// Deeper layers get a larger camera-proportional horizontal offset, which
					// gives a parallax effect.
					int depth = configValues[8] - p.startX;
					g.fillRect(
						Camera.getInstance().currentX * depth * configValues[12] / configValues[14] + p.posX / configValues[1],
						p.posY / configValues[1], configValues[2], p.startX + configValues[2]);
				}
				break;
			case 1:
				for (int i = configValues[0]; i < particleCount; i++) {
					GameView p = (GameView) particles.elementAt(i);
					// Particles left of, right of or above the view are skipped.
					if (p.posX * BaseScreen3.stepSize / configValues[1] <= Camera.getInstance().currentX || p.posX * BaseScreen3.stepSize / configValues[1] >= Camera.getInstance().currentX + GameState.screenWidth || p.posY * BaseScreen3.stepSize / configValues[1] <= Camera.getInstance().currentY)
						continue;
					// The frame number is the phase index divided by offsetY/configValues[10], so
					// it steps through frames as the phase grows.
					rainImage.drawFrame(p.index / (p.offsetY / configValues[10]), p.posX * BaseScreen3.stepSize / configValues[1], p.posY * BaseScreen3.stepSize / configValues[1], configValues[0], configValues[9], g);
				}
				break;
			case 2:
				// ticks serves as an animation slot id, and one value of it means nothing is
				// drawn.
				if (ticks == configValues[11])
					return;
				AnimatedSprite animation = GameData.findSlotById(ticks);
				for (int i = configValues[0]; i < particleCount; i++) {
					GameView p = (GameView) particles.elementAt(i);
					GameView particle = p;
					p.timer += configValues[2];
					if (particle.posX * BaseScreen3.stepSize / configValues[1] > Camera.getInstance().currentX && particle.posX * BaseScreen3.stepSize / configValues[1] < Camera.getInstance().currentX + GameState.screenWidth && particle.posY * BaseScreen3.stepSize / configValues[1] > Camera.getInstance().currentY && particle.posY * BaseScreen3.stepSize / configValues[1] < Camera.getInstance().currentY + GameState.viewHeight) {
						// Without an animation, a visible particle still advances its flags
						// counter.
						if (animation != null) {
							// The frame timer wraps once it passes the animation's frame count.
							if (particle.timer >= animation.animIndices.length)
								particle.timer = configValues[0];
							animation.drawFrame(g, particle.posX / configValues[1], particle.posY / configValues[1], particle.timer);
						}
						particle.flags += configValues[2];
						if (particle.flags >= configValues[12])
							particle.flags = (byte) configValues[0];
					}
				}
				break;
			case 3:
				for (int l = configValues[0]; l < particleCount; l++) {
					GameView v = (GameView) particles.elementAt(l);
					// Each snow particle draws the sheet row chosen by its depth layer.
					if (v.posX * BaseScreen3.stepSize / configValues[1] > Camera.getInstance().currentX && v.posX * BaseScreen3.stepSize / configValues[1] < Camera.getInstance().currentX + GameState.screenWidth && v.posY * BaseScreen3.stepSize / configValues[1] > Camera.getInstance().currentY)
						snowImage.drawRow(configValues[8] - v.startX, v.posX * BaseScreen3.stepSize / configValues[1], v.posY * BaseScreen3.stepSize / configValues[1], configValues[0], g);
				}
				break;
		}
	}

	@Override
	public final void update() {
		// The gust only starts on frames where the random roll gives 0, and rolls happen only when
		// the frame counter hits a chosen residue.
		int v = configValues[2];
		if (GameState.frameCounter % configValues[15] == configValues[9])
			v = MathUtils.randomInt(configValues[16]);
		if (v == 0 && windGust == configValues[3]) {
			windGust = configValues[3] + MathUtils.randomInt(configValues[12]);
			// A new gust gets a random strength above rest and a random hold time.
			gustTimer = configValues[5] + MathUtils.randomInt(configValues[17]);
		}
		if (gustTimer > 0)
			gustTimer -= configValues[2];
		// Once the hold time is over, the gust drops one step at set frame intervals until it is
		// back at rest.
		if (gustTimer == 0 && windGust > configValues[3] && GameState.frameCounter % configValues[10] == configValues[8]) {
			windGust -= configValues[2];
		}
		int i;
		GameView p;
		switch (kind) {
			case 0:
				for (i = configValues[0]; i < particleCount; i++) {
					p = (GameView) particles.elementAt(i);
					// The fall step depends on the depth layer.
					p.posY += (p.startX + configValues[2]) * configValues[16] + (configValues[9] - p.startX) * configValues[9];
					p.startY += configValues[2];
					p.posX += p.startX + configValues[2] << configValues[8];
					// The recycle line rises on screen as depth decreases.
					if (p.posY / configValues[1] > Camera.getInstance().currentY + GameState.screenHeight - (configValues[10] - p.startX) * configValues[5])
						recycleParticle(p);
					v = configValues[8] - p.startX;
					int newPosX = Camera.getInstance().currentX * v * configValues[12] / configValues[14];
					// When the parallax-adjusted X leaves the view, the particle jumps a screen
					// width the other way, so the field wraps around the view.
					if (p.posX / configValues[1] + newPosX < Camera.getInstance().currentX - configValues[1])
						p.posX += (GameState.screenWidth + configValues[12]) * configValues[1];
					if (p.posX / configValues[1] + newPosX > Camera.getInstance().currentX + GameState.screenWidth + configValues[1])
						p.posX -= (GameState.screenWidth + configValues[12]) * configValues[1];
				}
				return;
			case 1:
				for (i = configValues[0]; i < particleCount; i++) {
					p = (GameView) particles.elementAt(i);
					p.posY += configValues[1];
					// Rain drifts by its own per-particle slant plus the shared wind.
					p.posX += p.width * configValues[1] + windGust * windStrength;
					p.index += configValues[2];
					if (p.index >= p.offsetY)
						p.index = configValues[0];
					// Rain, kind 2 and snow particles recycle near the bottom of the map, with the
					// limit varying by depth.
					if (p.posY / configValues[1] > LevelMap.mapHeight * LevelMap.tileSize - (configValues[10] - p.startX) * configValues[12])
						recycleParticle(p);
				}
				return;
			case 2:
				// For each second past spawnCount, configValues[3] particles are removed from the
				// front, and the effect unregisters and stops as soon as the list is empty.
				if (System.currentTimeMillis() / 1000L - startSeconds > spawnCount) {
					spawnCount += configValues[2];
					for (i = configValues[0]; i < configValues[3]; i++) {
						particles.removeElementAt(configValues[0]);
						particleCount = particles.size();
						if (particleCount == 0) {
							unregister();
							return;
						}
					}
				}
				for (i = configValues[0]; i < particleCount; i++) {
					p = (GameView) particles.elementAt(i);
					p.posY += (p.startX + configValues[8]) * configValues[3];
					p.posX += (p.startX + configValues[2] << configValues[2]) + windGust * windStrength;
					if (p.posY / configValues[1] > LevelMap.mapHeight * LevelMap.tileSize - (configValues[10] - p.startX) * configValues[12])
						recycleParticle(p);
				}
				return;
			case 3:
				for (i = configValues[0]; i < particleCount; i++) {
					p = (GameView) particles.elementAt(i);
					p.posY += (p.startX + configValues[10]) * configValues[9];
					p.posX += (p.startX + configValues[2] << configValues[2]) + windGust * windStrength;
					if (p.posY / configValues[1] > LevelMap.mapHeight * LevelMap.tileSize - (configValues[10] - p.startX) * configValues[12])
						recycleParticle(p);
				}
				return;
		}
	}

	@Override
	public final void unregister() {
		super.unregister();
	}
}
