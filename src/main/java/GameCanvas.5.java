import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas  implements Runnable {
	public Image titleImages[] = new Image[3];
	public Image bombImages[] = new Image[4];
	public boolean paused;
	public boolean gameOver;
	public String menuItems[];
	public int score;
	public int level;
	public Image bannerImage;
	public Image bannerFrames[];
	public boolean barVisible;
	public boolean fireReleased;
	public int frameCount;
	public int tickCount;
	public int clearTimer;
	public String message;
	public int shapeNum;
	public int gameState;
	public String caption;
	public String messageText;
	private final Font font;
	public static short screenWidth = 240;
	public static short screenHeight = 320;
	private byte difficulty;
	private int coinCount;
	private Actor player;
	private int frameTick;
	private int countdown;
	private Image titleImages2[];
	private Image arrowImages[];
	private Image playerImages[];
	private Image bossImages2[];
	private Image fontImages[];
	private Image bossImage;
	private int bossHealth;
	private boolean bombUsed[];
	private int bossPhase2;
	private int playerHeight;
	private boolean enemyAlive[];
	private int enemyHealth[];
	private int enemyY2[];
	private int enemyHitTimers[];
	private int bulletCount;
	private int bulletIndex;
	private Image bulletImage;
	private boolean enemyKilled[];
	private int itemX;
	private int aimX;
	private int aimY;
	private int heroSpeed;
	private int comboCount2;
	private boolean fromGame;
	private int deathTimer;
	private int bulletDelay;
	private int attackCooldown;
	private int health;
	private int maxLives;
	private int ammo;
	private boolean effectPlaying;
	private int effectX;
	private int effectY;
	private int bossTimer;
	private int bossPhase;
	private boolean active[];
	private int bulletX[];
	private int bulletY[];
	private int bulletSpeed[];
	private int bombX[];
	private int bombY[];
	private int enemyY[];
	private int enemyType[];
	private int enemySpeed[];
	private int slotData[];
	private int comboTimer;
	private boolean menuLocked;
	private boolean downPressed;
	private boolean leftPressed;
	private boolean helpFlag;
	private static Image bombEnemyImages[] = new Image[6];
	private static Image backSprites[] = new Image[6];
	private int gameMode;
	private boolean dialogOpen;
	private Image tuiImages[];
	private String helpPages[];
	private String wrappedText[];
	private Image cursorImages[];
	private int blinkFrame;
	private int boxY;
	private int lineHeight;
	public int textY;
	private boolean panelHidden;
	public int animDelays[];
	public Image animFrames[];
	public int animStep;
	public int animCount;
	public int animSpeed;
	public int animTime;
	private int shakeOffset;

	private void drawHelpScreen(Graphics g) { // 帮助界面
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		// A single frame image is drawn three times, each in its own clip, to build the top,
		// bottom and middle of the panel. Anchors 0/20 are top-left, 36 is bottom-left and 3 is
		// centred.
		g.setClip(0, 16, screenWidth, 115);
		g.drawImage(this.tuiImages[0], 0, 16, 0); // 上框 0 16
		g.setClip(0, screenHeight - 18 - 99, screenWidth, screenHeight);
		g.drawImage(this.tuiImages[0], 0, screenHeight - 18, 36); // 下框
		g.setClip(0, 115, screenWidth, 88);
		g.drawImage(this.tuiImages[0], screenWidth >> 1, screenHeight >> 1, 3); // 中间
		g.setClip(0, 0, screenWidth, screenHeight);
		drawOutlinedText(g, "帮助", screenWidth >> 1, 30, 16777215, 0, 17);
		g.setFont(this.font);
		for (int i = 0; i < this.wrappedText.length; i++) {
			drawOutlinedText(g, this.wrappedText[i], 10, (i * this.lineHeight) + 90, 16777215, 0, 0);
		}
		drawBottomBar(g, "", "返回");
	}

	private void drawAboutScreen(Graphics g) { // 关于界面
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setClip(0, 16, screenWidth, 115);
		g.drawImage(this.tuiImages[0], 0, 16, 0); // 上框 0 16
		g.setClip(0, screenHeight - 18 - 99, screenWidth, screenHeight);
		g.drawImage(this.tuiImages[0], 0, screenHeight - 18, 36); // 下框
		g.setClip(0, 115, screenWidth, 88);
		g.drawImage(this.tuiImages[0], screenWidth >> 1, screenHeight >> 1, 3); // 中间
		g.setClip(0, 0, screenWidth, screenHeight);
		drawOutlinedText(g, "关于", screenWidth >> 1, 30, 16777215, 0, 17);
		g.setFont(this.font);
		for (int i = 0; i < this.wrappedText.length; i++) {
			drawOutlinedText(g, this.wrappedText[i], 10, (i * this.lineHeight) + 90, 16777215, 0, 0);
		}
		drawBottomBar(g, "", "返回");
	}

	private void drawPressAnyKey(Graphics g) { // 按任意键
		drawTiledBar(g, 0, 0, screenWidth, screenHeight, true); // 背景
		drawOutlinedString("按任意键继续", screenWidth >> 1, screenHeight >> 1, 17, g);
	}

	private void drawConfirmMenu(Graphics g) { // 显示确定菜单
		g.drawImage(this.titleImages2[0], 0, 0, 0);// 背景
		g.drawImage(this.cursorImages[0], screenWidth >> 1, screenHeight >> 1, 33);
		if (this.frameTick % 10 < 5) {
			g.drawImage(this.cursorImages[1], screenWidth >> 1, (screenHeight >> 1) + 5, 17);
		}
		drawBottomBar(g, "确定", "返回");

	}

	private void drawHeroSprite(Graphics g) // 滚动背景
	{
		// bossHealth 1 to 9 shakes the view by alternating -2 and 4 px. At 0 or 10 and above there
		// is no shake.
		if (this.bossHealth <= 0 || this.bossHealth >= 10) {
			this.shakeOffset = 0;
		} else if (this.bossHealth % 2 == 0) {
			this.shakeOffset = -2;
		} else {
			this.shakeOffset = 4;
		}
		// Difficulties 3 and 4 scroll the back layer at half speed and the optional front layer at
		// full speed.
		if (this.difficulty == 4 || this.difficulty == 3) {
			int backy = this.comboTimer / 2;
			// Two copies stacked one animDelays[0] apart wrap every animDelays[0]+1 px. With
			// animDelays[0] 320 and backy 350 they sit at 29 and -291.
			g.drawImage(this.arrowImages[0], 0 + this.shakeOffset, backy % (this.animDelays[0] + 1), 20);
			g.drawImage(this.arrowImages[0], 0 + this.shakeOffset, (backy % (this.animDelays[0] + 1)) - this.animDelays[0],
					20);
			if (this.arrowImages.length > 1) {
				int fronty = this.comboTimer;
				g.drawImage(this.arrowImages[1], 0 + this.shakeOffset, fronty % (this.animDelays[1] + 1), 20);
				g.drawImage(this.arrowImages[1], 0 + this.shakeOffset, (fronty % (this.animDelays[1] + 1)) - this.animDelays[1],
						20);
				return;
			}
			return;
		}
		int backy2 = this.comboTimer;
		g.drawImage(this.arrowImages[0], 0 + this.shakeOffset, backy2 % (this.animDelays[0] + 1), 20);
		g.drawImage(this.arrowImages[0], 0 + this.shakeOffset, (backy2 % (this.animDelays[0] + 1)) - this.animDelays[0], 20);
	
	}

	private void drawGameOverScreen(Graphics g) { // 游戏结束画面
		if (this.health <= 0) {
			for (int i = 0; i < this.animFrames.length; i++) {
				this.animFrames[i] = loadImageIfMissing(this.animFrames[i], new StringBuffer("/gameover_").append(i).append(".png").toString());
			}
			// Nothing is drawn for the first 18 calls. After that the second image blinks, five
			// frames on and five off.
			if (this.gameMode >= 18) {
				g.drawImage(this.animFrames[0], screenWidth >> 1, (screenHeight >> 1) - 12, 3);
				if (this.gameMode % 10 < 5) {
					g.drawImage(this.animFrames[1], screenWidth >> 1, (screenHeight >> 1) + 42, 3);
				}
				drawBottomBar(g, "确定", "返回");
			}
			this.gameMode++;
			return;
		}
	}

	private void updateDying() {
		if (this.dialogOpen) {
			if (this.countdown > 0) {
				this.countdown--;
			}
			// The rise speeds up as countdown falls: (70-countdown)/10 px per frame, so 2 px at
			// countdown 50. The sequence ends at zero or once the sprite is above the top edge.
			if (this.countdown < 70 && this.aimY + 10 > 0) {
				this.aimY -= (70 - this.countdown) / 10;
			}
			if (this.countdown <= 0 || this.aimY + 10 < 0) {
				// Below difficulty 4 the game moves to screen 5. Otherwise the score is saved
				// before stage data is reloaded and the first help page is wrapped for screen 13.
				if (this.difficulty < 4) {
					changeScreen((byte) 5);
					return;
				}
				saveScore();
				loadStageData(false, 5);
				loadStep(2, false, 999);
				this.panelHidden = true;
				stopMusic();
				playMusic();
				loadStageData(true, this.difficulty + 1);
				this.textY = this.boxY + this.lineHeight;
				this.wrappedText = wrapText(this.helpPages[this.blinkFrame], 100);
				changeScreen((byte) 13);
			}
		}
	}

	private void drawGameScene(Graphics g) {

		for (int i2 = 0; i2 < this.bannerFrames.length; i2++) {
			this.bannerFrames[i2] = loadImageIfMissing(this.bannerFrames[i2], new StringBuffer("/xuli").append(i2).append(".png").toString());
		}

		if (this.barVisible) {
			try {
				this.bannerImage = Image.createImage("/tiao.png");
			} catch (IOException e3) {
				e3.printStackTrace();
			}
			g.drawImage(this.bannerImage, (screenWidth / 2) - 2, (screenHeight / 2) + 119, 3);
			// The clamp runs after score has passed 51, and the increment below follows it. The
			// red bar tops out at 1 + 3*51 = 154 px, and the full frames 10 and 11 alternate on
			// odd and even level.
			if (this.score > 51) {
				if (this.level % 2 == 0) {
					g.drawImage(this.bannerFrames[10], (screenWidth / 2) - 2, (screenHeight / 2) + 119, 3);
				} else {
					g.drawImage(this.bannerFrames[11], (screenWidth / 2) - 2, (screenHeight / 2) + 119, 3);
				}
				this.score = 51;
			}
			g.setColor(16711680);
			g.fillRect((screenWidth / 2) - 79, screenHeight - 43, 1 + (3 * this.score), 3);
			if (this.comboCount2 == 0) {
				if (this.level % 2 == 0) {
					g.drawImage(this.bannerFrames[6], this.aimX + 1, this.aimY - 23, 3);
				} else {
					g.drawImage(this.bannerFrames[7], this.aimX + 1, this.aimY - 23, 3);
				}
			} else if (this.level % 2 == 0) {
				g.drawImage(this.bannerFrames[8], this.aimX, this.aimY - 36, 3);
			} else {
				g.drawImage(this.bannerFrames[9], this.aimX, this.aimY - 36, 3);
			}
			this.score++;
			this.level++;
			System.out.println(new StringBuffer("juxing").append(this.score).toString());
		}

		if (this.fromGame) {
			for (int i = 0; i < this.enemyAlive.length; i++) {
				if (this.enemyAlive[i]) {

					g.drawImage(this.bulletImage, this.enemyHealth[i], this.enemyY2[i], 3);
				} else if (this.enemyKilled[i]) {
					// One counter is shared by all enemies, and the loop stops at the reset, so
					// only one death animation plays at a time. It lasts six frames.
					if (this.itemX >= 6) {
						this.enemyKilled[i] = false;
						this.itemX = 0;
						break;
					}
					this.itemX++;
					drawFrameSprite(g, 6, this.enemyHealth[i], this.enemyY2[i]);
				}//小敌人 死亡动画
			}
			// While attackCooldown is positive the hero is drawn on one frame in three, which
			// makes it flicker.
			if (this.attackCooldown > 0 && this.attackCooldown % 3 == 0) {
				if (this.leftPressed) {
					g.drawImage(this.playerImages[0], this.aimX, this.aimY, 3);
				} else if (this.helpFlag) {
					g.drawImage(this.playerImages[2], this.aimX, this.aimY, 3);
				} else {
					g.drawImage(this.playerImages[1], this.aimX, this.aimY, 3);
				}
			} else if (this.attackCooldown <= 0) {
				if (this.leftPressed) {
					g.drawImage(this.playerImages[0], this.aimX, this.aimY, 3);
				} else if (this.helpFlag) {
					g.drawImage(this.playerImages[2], this.aimX, this.aimY, 3);
				} else {
					g.drawImage(this.playerImages[1], this.aimX, this.aimY, 3);
				}
			}

			if (this.effectPlaying) {
				// 15 ticks over bossImages2 indices 0 to 4, three ticks per image.
				if (this.animStep < 15) {
					g.drawImage(this.bossImages2[this.animStep / 3], this.effectX, this.effectY, 3);
					this.animStep++;
				} else {
					this.effectPlaying = false;
					this.animStep = 0;
				}
			}

			if (this.fireReleased) {
				// Stages 0-1, 2-3, 4-5 and 6-7 hold frames 0 to 3. From 8 on, frame 4 rises 20 px
				// per tick. The reset at 11 means frame 4 is shown only for 8 to 10.
				if (this.clearTimer < 2) {
					g.drawImage(this.bannerFrames[0], this.aimX, this.aimY - 40, 3);
				} else if (this.clearTimer < 4) {
					g.drawImage(this.bannerFrames[1], this.aimX, this.aimY - 40, 3);
				} else if (this.clearTimer < 6) {
					g.drawImage(this.bannerFrames[2], this.aimX, this.aimY - 40, 3);
				} else if (this.clearTimer < 8) {
					g.drawImage(this.bannerFrames[3], this.aimX, this.aimY - 40, 3);
				} else if (this.clearTimer < 15) {
					g.drawImage(this.bannerFrames[4], this.aimX, this.aimY - (this.clearTimer * 20), 3);
				}

				if (this.clearTimer > 10) {
					this.fireReleased = false;
					drawStageBackdrop(g);
					// Every pass queues one more slot with the same arguments, so up to 20 slots
					// are filled. The other assignments only repeat the same values.
					for (int i3 = 0; i3 < 20; i3++) {
						this.attackCooldown = 50;
						this.bossHealth = 0;
						this.bombUsed[0] = true;
						this.bulletCount = 0;
						addSlot(3, 0, 0, screenWidth >> 1, screenHeight >> 1, 0, 0, 0, 0);
					}
					this.player.introTexts -= 1500;
					// The increment below runs after this reset, so the next cycle starts at 1.
					this.clearTimer = 0;
				}
				this.clearTimer++;
			}
		} else if (this.deathTimer < 40) {
			g.drawImage(this.playerImages[1], this.aimX, this.aimY, 3);
			// For the first six frames the hero drifts up and right behind the explosion frames.
			// After that it falls faster each frame, by deathTimer - 1 px.
			if (this.deathTimer < 6) {
				drawFrameSprite(g, this.deathTimer, this.aimX, this.aimY);
				this.aimY -= 2;
				this.aimX++;
			} else {
				this.aimY += this.deathTimer - 1;
			}
			this.deathTimer++;
		} else if (this.health > 0) {
			resetPlayerState();
		}



	}

	private void updateHeroMovement() {
		int i;
		// Modes 0 and 1 destroy every live wave member at once. Modes 2 and 3 first raise them 10
		// px per frame to mid-screen, indices 0-1 drifting right and 2-3 drifting left.
		if (this.comboCount2 == 0 || this.comboCount2 == 1) {
			for (i = 0; i < this.enemyHitTimers.length; i++) {
				if (this.enemyAlive[i]) {
					this.enemyAlive[i] = false;
					this.attackCooldown = 50;
					this.bossHealth = 0;
					this.enemyKilled[i] = true;
					this.bombUsed[0] = true;
					this.bulletCount = 0;
					addSlot(3, 0, 0, screenWidth >> 1, screenHeight >> 1, 0, 0, 0, 0);
				}
			}
		} else if (this.comboCount2 == 2 || this.comboCount2 == 3) {
			for (i = 0; i < this.enemyHitTimers.length; i++) {
				if (this.enemyAlive[i]) {
					if (this.bulletCount == 1) {
						if (this.enemyHitTimers[i] > 0) {
							this.enemyY2[i] -= 6;
						}
					} else if (this.enemyY2[i] > (screenHeight - this.playerHeight) >> 1) {
						this.enemyY2[i] -= 10;
						if (i > 1) {
							this.enemyHealth[i]--;
						} else {
							this.enemyHealth[i]++;
						}
					} else {
						this.enemyAlive[i] = false;
						this.attackCooldown = 50;
						this.bossHealth = 0;
						this.enemyKilled[i] = true;
						this.bombUsed[0] = true;
						this.bulletCount = 0;
						addSlot(3, 0, 0, screenWidth >> 1, screenHeight >> 1, 0, 0, 0, 0);
					}
				}
			}
		}

		if (this.leftPressed) {
			// The four wave members move as one group. Only index 0 is tested against the left
			// bound and index 3 against the right bound, so enemyHealth needs at least four
			// entries.
			if (this.enemyHealth[0] <= this.bossPhase2 >> 1) {
				this.enemyHealth[0] = this.bossPhase2 >> 1;
			} else {
				int[] iArr = this.enemyHealth;
				iArr[0] = iArr[0] - this.bulletIndex;
				iArr = this.enemyHealth;
				iArr[1] = iArr[1] - this.bulletIndex;
				iArr = this.enemyHealth;
				iArr[2] = iArr[2] - this.bulletIndex;
				iArr = this.enemyHealth;
				iArr[3] = iArr[3] - this.bulletIndex;
			}
		}

		if (this.helpFlag) {
			if (this.enemyHealth[3] >= screenWidth - (this.bossPhase2 >> 1)) {
				this.enemyHealth[3] = screenWidth - (this.bossPhase2 >> 1);
			} else {
				int[] iArr = this.enemyHealth;
				iArr[0] = iArr[0] + this.bulletIndex;
				iArr = this.enemyHealth;
				iArr[1] = iArr[1] + this.bulletIndex;
				iArr = this.enemyHealth;
				iArr[2] = iArr[2] + this.bulletIndex;
				iArr = this.enemyHealth;
				iArr[3] = iArr[3] + this.bulletIndex;
			}
		}

		if (this.bulletDelay > 0) {
			this.aimY -= 4;
		} else if (this.fromGame && this.bulletDelay <= 0) {
			if (this.menuLocked) {
				if (this.aimY <= 35) {
					this.aimY = 35;
				} else {
					this.aimY -= this.heroSpeed;
				}
			}//più

			if (this.downPressed) {
				if (this.aimY >= screenHeight - 18) {
					this.aimY = screenHeight - 18;
				} else {
					this.aimY += this.heroSpeed;
				}
			}//giù

			if (this.leftPressed) {
				if (this.aimX <= 19) {
					this.aimX = 19;
				} else {
					this.aimX -= this.heroSpeed;
				}
			}//sinistra

			if (this.helpFlag) {
				if (this.aimX >= screenWidth - 19) {
					this.aimX = screenWidth - 19;
				} else {
					this.aimX += this.heroSpeed;
				}
			}//destra
		}
	}


	private void drawBitmapText(Graphics g, int index, String text, int x, int y) {
		int asci = 0;
		int begx = 0;
		for (int i = 0; i < text.length(); i++) {
			asci = text.charAt(i) - 32;
			// The step uses animCount as it was before this call sets the glyph width, so the
			// first call after switching index spaces glyphs with the previous width.
			begx = (i * (this.animCount + this.animSpeed)) + x;
			if (index == 0) {
				this.animCount = 9;
				g.setClip(begx, y, this.animCount, this.fontImages[0].getHeight());
				// The glyph strip starts at '0': char - 32 - 16 equals char - 48. The clip shows
				// one cell while the strip is shifted left by that many cells. With width 9, '3'
				// shifts 27 px.
				g.drawImage(this.fontImages[0], begx - ((asci - 16) * this.animCount), y, 20);
			}
			if (index == 1) {
				this.animCount = 13;
				g.setClip(begx, y, this.animCount, this.fontImages[1].getHeight());
				g.drawImage(this.fontImages[1], begx - ((asci - 16) * this.animCount), y, 20);
			}
		}
		g.setClip(0, 0, screenWidth, screenHeight);
	}// 数字

	private void drawStatusBar(Graphics g) {
		g.drawImage(this.bossImage, 0, 0, 0);
		g.setColor(6750464);
		// The fill covers the missing health, 25 px per point, ending at x 80. With maxLives 3 and
		// health 1 it fills x 30 to 80.
		g.fillRect(80 + ((this.health - this.maxLives) * 25), 3, -((this.health - this.maxLives) * 25), 7);//血条
		drawBitmapText(g, 0, new StringBuffer(String.valueOf(this.coinCount)).toString(), 100, 3); //币
		drawBitmapText(g, 1, new StringBuffer(String.valueOf(this.ammo)).toString(), 216, 8); //炸弹


	}

	private static void drawFrameSprite(Graphics g, int frame, int x, int y) {
		// Seven images, three ticks each, repeating every 21. Frame 6 falls in the 6..8 range and
		// shows backSprites[1].
		if (frame % 21 < 3) {
			g.drawImage(bombEnemyImages[0], x, y, 3);
		} else if (frame % 21 < 6) {
			g.drawImage(backSprites[0], x, y, 3);
		} else if (frame % 21 < 9) {
			g.drawImage(backSprites[1], x, y, 3);
		} else if (frame % 21 < 12) {
			g.drawImage(bombEnemyImages[1], x, y, 3);
		} else if (frame % 21 < 15) {
			g.drawImage(bombEnemyImages[2], x, y, 3);
		} else if (frame % 21 < 18) {
			g.drawImage(bombEnemyImages[3], x, y, 3);
		} else if (frame % 21 < 21) {
			g.drawImage(bombEnemyImages[4], x, y, 3);
		}
	}

	private static void drawFrontSprite(Graphics g, int frame, int x, int y) {
		// frame / 3 gives 0..5, which stays inside the six-image arrays only because of this range
		// check.
		if (frame >= 0 && frame < 18) {
			g.drawImage(bombEnemyImages[frame / 3], x, y, 3);
		}
	}

	private static void drawBackSprite(Graphics g, int frame, int x, int y) {
		if (frame >= 0 && frame < 18) {
			g.drawImage(backSprites[frame / 3], x, y, 3);
		}
	}

	private void recordEvent(int event) { //记录主角行为数据
		if (event < 3) {
			// The same event repeated raises bossPhase up to 5, and after that each repeat adds
			// 1000 coins. A different event changes bossTimer but leaves bossPhase as it is.
			if (this.bossTimer == event) {
				if (this.bossPhase >= 5) {
					this.coinCount += 1000;
				} else {
					this.bossPhase++;
				}
			} else {
				this.bossTimer = event;
			}
		}

		if (event == 3) {
			this.ammo++;
		}
	}

	private void drawStageBackdrop(Graphics g) {
		// Values other than 0 to 2 keep the current colour for the fill.
		switch (this.bossTimer) {
			case 0:
				g.setColor(205, 243, 250);
				break;
			case 1:
				g.setColor(207, 255, 172);
				break;
			case 2:
				g.setColor(252, 241, 143);
				break;
		}
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(16777215);
	}

	private void spawnWave() {
		if (this.ammo > 0 && this.fromGame && !this.bombUsed[1] && !this.bombUsed[2]) {
			// Only bossTimer 0 with bulletCount 1 spawns anything. Four members start below the
			// screen. With bossPhase2 30 their x values are 30, 60, 150 and 180.
			switch (this.bossTimer) {
				case 0:
					if (this.bulletCount == 1) {
						for (int i = 0; i < this.enemyAlive.length; i++) {
							this.enemyAlive[i] = true;
							this.enemyY2[i] = (screenHeight + this.bossPhase2);
						}
						this.enemyHitTimers[0] = this.playerHeight - 5;
						this.enemyHitTimers[1] = this.playerHeight;
						this.enemyHitTimers[2] = this.playerHeight;
						this.enemyHitTimers[3] = this.playerHeight - 5;
						this.enemyHealth[0] = this.bossPhase2;
						this.enemyHealth[1] = this.bossPhase2 << 1;
						this.enemyHealth[2] = this.bossPhase2 + (screenWidth / 2);
						this.enemyHealth[3] = (this.bossPhase2 << 1) + (screenWidth / 2);
						this.ammo--;
						return;
					}
					return;
			}
		}
	}

	private void tickStage() { // 记时
		// A hit with health above 1 costs animTime and gives 60 frames of cooldown. The hit at 1
		// or below ends play and clears the wave.
		if (this.attackCooldown <= 0) {
			if (this.health > 1) {
				this.health -= this.animTime;
				if (this.bossPhase > 1) {
					this.bossPhase--;
				}
				this.attackCooldown = 60;
				this.effectPlaying = true;
				return;
			}
			this.health--;
			this.fromGame = false;
			for (int i = 0; i < this.enemyAlive.length; i++) {
				this.enemyAlive[i] = false;
			}
		}
	}

	private void addSlot(int v1, int v2, int v3, int v4, int v5, int v6, int v7, int v8, int v9)
	{
		if (this.fromGame) {
			int i = 0;
			// Takes the first free one of 100 slots. When every slot is busy the request is
			// dropped without notice.
			while (true) {
				if (i < 100) {
					if (!this.active[i]) {
						break;
					}
					i++;
				} else {
					return;
				}
			}
			this.active[i] = true;
			this.bulletX[i] = v1;
			this.bombX[i] = v2;
			this.bombY[i] = v3;
			// Positions are kept times ten. The screen centre x of 120 is stored as 1200.
			this.bulletY[i] = v4 * 10;
			this.bulletSpeed[i] = v5 * 10;
			this.enemyY[i] = v6;
			this.enemyType[i] = v7;
			this.enemySpeed[i] = v8;
			this.slotData[i] = v9;
		}
	}

}
