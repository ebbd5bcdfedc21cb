/*
 * Draws and runs two full-screen menus on a GameCanvas, one call per frame: an equip menu for
 * owned armour and supplies, and a shop that sells weapons, armour and supplies for gold. Each
 * paint method first reads a held-key flag on the game and clears it, so one press acts once. It
 * then moves the tab index or cursor, draws the list, and applies an OK press to the game's
 * defense, HP, gold or item counts. Both menus share menuIndex, cursor and message; the shop's
 * exit option resets the first two.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
	/**
	 * Owned count for each of five armour slots, kept in column 0. A slot is selectable in the
	 * equip menu while its count is above zero, and equipping never lowers it.
	 */
	public byte[][] armour;
	/**
	 * Two consumable slots: slot 0 heals 20 HP and slot 1 refills HP to the maximum. Each use in
	 * the equip menu lowers the count by one.
	 */
	public byte[][] supplies;
	public StringBuffer message;
	/**
	 * In the equip menu, the message shows while this is below 10 and counts up by one per frame
	 * until it reaches 10. Values of 10 or more keep the message hidden.
	 */
	public int messageTimer;
	/**
	 * Selected tab: 0 to 1 in the equip menu and 0 to 3 in the shop.
	 */
	public int menuIndex = 0;
	public int cursor = 0;
	private Image handImage = GameCanvas.loadImage("hand");
	public GameCanvas game;

	public MenuScreen(GameCanvas game) {
		messageTimer = 12;
		this.game = game;
		message = new StringBuffer();
		armour = new byte[5][1];
		supplies = new byte[2][1];
		menuIndex = 0;
		cursor = 0;
		// Every slot starts with a count of 2. Supplies have only two slots, so i < 2 guards it.
		for (int i = 0; i < 5; i++) {
			if (i < 2)
				supplies[i][0] = 2;
			armour[i][0] = 2;
		}
	}

	public final void paintEquipMenu(Graphics g) {
		GameCanvas.drawFramedBox(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

		int offsetX = 50;
		int offsetY = 40;
		g.setColor(0x000000);
		g.drawLine(40, 30, 40, (GameCanvas.screenHeight) - 40);
		g.setColor(0xffffff);

		// In state 5, cancel returns to the battle menu; otherwise it goes to state 3.
		if (game.cancelHeld) {
			game.cancelHeld = false;
			if (game.state == 5) {
				game.battleScreen.phase = 0;
			} else {
				game.state = 3;
			}
			messageTimer = 12;
		} else {
			if (game.leftHeld) {
				game.leftHeld = false;
				// There are two tabs, so stepping past either end wraps to the other tab, and the
				// cursor starts again at 0.
				menuIndex--;
				menuIndex = menuIndex < 0 ? 1 : menuIndex;
				this.cursor = 0;
			} else if (game.rightHeld) {
				game.rightHeld = false;
				menuIndex++;
				menuIndex = menuIndex > 1 ? 0 : menuIndex;
				this.cursor = 0;
			} else if (game.upHeld) {
				game.upHeld = false;
				// The search runs downward from the new position to an owned slot. From slot 0 the
				// cursor becomes -1 and the search starts at the last slot. With counts
				// {2,0,0,1,0} and cursor 3, up lands on 0, and pressing up again wraps to 3.
				cursor--;
				switch (menuIndex) {
				case 0:
					if (cursor < 0) {
						for (int i = armour.length - 1; i >= 0; i--) {
							if (armour[i][0] > 0) {
								this.cursor = i;
								break;
							}
						}

					} else {
						for (int i = cursor; i >= 0; i--) {
							if (armour[i][0] > 0) {
								this.cursor = i;
								break;
							}
						}
					}
					break;
				case 1:
					if (cursor < 0) {
						for (int i = supplies.length - 1; i >= 0; i--) {
							if (supplies[i][0] > 0) {
								this.cursor = i;
								break;
							}
						}

					} else {
						for (int i = cursor; i >= 0; i--) {
							if (supplies[i][0] > 0) {
								this.cursor = i;
								break;
							}
						}

					}
					break;
				}
			} else if (game.downHeld) {
				game.downHeld = false;
				switch (menuIndex) {
				case 0:
					// Move to the next owned item, wrapping around
					if (cursor == 0) {
						if (armour[1][0] > 0) {
							this.cursor = 1;
						} else if (armour[2][0] > 0) {
							this.cursor = 2;
						} else if (armour[3][0] > 0) {
							this.cursor = 3;
						} else if (armour[4][0] > 0) {
							this.cursor = 4;
						}
					} else if (cursor == 1) {
						if (armour[2][0] > 0) {
							this.cursor = 2;
						} else if (armour[3][0] > 0) {
							this.cursor = 3;
						} else if (armour[4][0] > 0) {
							this.cursor = 4;
						} else if (armour[0][0] > 0) {
							this.cursor = 0;
						}
					} else if (cursor == 2) {
						if (armour[3][0] > 0) {
							this.cursor = 3;
						} else if (armour[4][0] > 0) {
							this.cursor = 4;
						} else if (armour[0][0] > 0) {
							this.cursor = 0;
						} else if (armour[1][0] > 0) {
							this.cursor = 1;
						}
					} else if (cursor == 3) {
						if (armour[4][0] > 0) {
							this.cursor = 4;
						} else if (armour[0][0] > 0) {
							this.cursor = 0;
						} else if (armour[1][0] > 0) {
							this.cursor = 1;
						} else if (armour[2][0] > 0) {
							this.cursor = 2;
						}
					} else if (cursor == 4) {
						if (armour[0][0] > 0) {
							this.cursor = 0;
						} else if (armour[1][0] > 0) {
							this.cursor = 1;
						} else if (armour[2][0] > 0) {
							this.cursor = 2;
						} else if (armour[3][0] > 0) {
							this.cursor = 3;
						}
					}
					break;
				case 1:
					// From 1 the cursor wraps to 0 only if slot 0 is owned, otherwise it stays at
					// 1. From 0 it moves to 1 only if slot 1 is owned.
					cursor++;
					if (cursor > 1) {
						this.cursor = supplies[0][0] > 0 ? 0 : 1;
					} else {
						this.cursor = supplies[1][0] > 0 ? 1 : 0;
					}
					break;
				}
			}
			if (menuIndex == 0) {
				g.setColor(0xff0000);
			} else {
				g.setColor(0xffffff);
			}
			// Anchor 20 is Graphics.TOP | LEFT.
			g.drawString("防具", 5, 60, 20);
			if (menuIndex == 1) {
				g.setColor(0xff0000);
			} else {
				g.setColor(0xffffff);
			}
			g.drawString("补给", 5, 90, 20);
			g.setColor(0xffffff);
			switch (menuIndex) {
			case 0:
				// Owned slots are packed two to a row: x goes 50, then 110, then 170, which is
				// past 120, so it wraps to 50 and y drops by 40. Unowned slots take no space, so
				// the hand follows the packed order.
				for (int i = 0; i < armour.length; i++) {
					if (armour[i][0] > 0) {
						if (cursor == i) {
							g.drawImage(handImage, offsetX, offsetY - 5, 20);
						}
						// Armour uses icon indices 7 to 11, after the supply icons at 5 and 6.
						GameCanvas.drawItemIcon(g, i + 7, offsetX, offsetY);
						g.setColor(0xff0000);
						g.drawString("" + armour[i][0], offsetX + 24, offsetY - 6, 20);
						offsetX += 60;

						if (offsetX > 120) {
							offsetX = 50;
							offsetY += 40;
						}
						g.setColor(0xffffff);
					}
				}
				break;
			case 1:
				// Hand placement follows the packed layout below. With both supplies owned, slot 1
				// sits at x 110; with only one owned, that one sits alone at x 50.
				if (supplies[0][0] > 0 && supplies[1][0] > 0) {
					if (cursor != 0) {
						g.drawImage(handImage, 50 + 60, 35, 20);
					} else {
						g.drawImage(handImage, 50, 35, 20);
					}
				} else if (supplies[0][0] > 0 || supplies[1][0] > 0) {
					g.drawImage(handImage, 50, 35, 20);
				}
				for (int i = 0; i < supplies.length; i++) {

					if (supplies[i][0] > 0) {

						// When one slot is empty, the cursor is forced onto the other one, so OK
						// acts on the item that is shown.
						if (supplies[0][0] == 0) {
							cursor = 1;
						}
						if (supplies[1][0] == 0) {
							cursor = 0;
						}
						GameCanvas.drawItemIcon(g, i + 5, offsetX, 40);
						g.setColor(0xff0000);
						g.drawString("" + supplies[i][0], offsetX + 24, 34, 20);
						offsetX += 60;
					}
				}
				break;
			}

			// OK is handled after the list is drawn, so a used supply's lower count appears on the
			// next frame.
			if (game.okHeld) {
				game.okHeld = false;
				switch (menuIndex) {
				case 0:
					// The equipped bonus is armourId * 2, so the old bonus comes off before the
					// new one goes on. Moving from armourId 2 to slot 3 subtracts 4 and adds 8.
					// Equipping never uses up a count.
					if (cursor == 0 && armour[0][0] != 0) {
						messageTimer = 0;
						if (game.armourId != 0) {
							game.defense -= game.armourId << 1;
						}
						game.defense += 2;
						game.armourId = 1;
						this.message.delete(0, message.length());
						this.message.append("已装备.");
					} else if (cursor == 1 && armour[1][0] != 0) {
						messageTimer = 0;
						game.defense -= game.armourId << 1;
						game.defense += 4;
						game.armourId = 2;
						this.message.delete(0, message.length());
						this.message.append("已装备.");
					} else if (cursor == 2 && armour[2][0] != 0) {
						messageTimer = 0;
						game.defense -= game.armourId << 1;
						game.defense += 6;
						game.armourId = 3;
						this.message.delete(0, message.length());
						this.message.append("已装备.");
					} else if (cursor == 3 && armour[3][0] != 0) {
						messageTimer = 0;
						game.defense -= game.armourId << 1;
						game.defense += 8;
						game.armourId = 4;
						this.message.delete(0, message.length());
						this.message.append("已装备.");
					} else if (cursor == 4 && armour[4][0] != 0) {
						messageTimer = 0;
						game.defense -= game.armourId << 1;
						game.defense += 10;
						game.armourId = 5;
						this.message.delete(0, message.length());
						this.message.append("已装备.");
					}
					break;
				case 1:
					// Healing is capped: with hp 90 and maxHp 100, hp goes to 110 and is then
					// clamped to 100.
					if (cursor == 0) {
						if (supplies[0][0] > 0) {
							messageTimer = 0;
							supplies[0][0]--;
							game.hp += 20;
							if (game.hp > game.maxHp) {
								game.hp = game.maxHp;
							}
							this.message.delete(0, message.length());
							this.message.append("体力提升.");
						}
					} else if (cursor == 1) {
						if (supplies[1][0] > 0) {
							messageTimer = 0;
							supplies[1][0]--;
							game.hp = game.maxHp;
							this.message.delete(0, message.length());
							this.message.append("体力全部恢复.");
						}
					}
					break;
				}
				// A successful action has just set the timer to 0, so in state 5 only a press that
				// did nothing returns to the battle menu.
				if (game.state == 5 && messageTimer > 9) {
					game.battleScreen.phase = 0;
				}
			}

			// The increment comes after OK, so a new message is drawn at once with timer 1 and
			// stays on screen for nine frames.
			if (messageTimer < 10) {
				messageTimer++;
			}
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.setColor(0xff0000);
			if (messageTimer < 10) {
				g.drawString(message.toString(), 45, (GameCanvas.screenHeight) - 40, 20);
			}
			g.setColor(0xffffff);
			// Anchor 36 is BOTTOM | LEFT and anchor 40 is BOTTOM | RIGHT, which puts the two
			// button labels in the lower corners.
			g.drawString(GameCanvas.buttonLabels[0], 3, GameCanvas.screenHeight - 4, 36);
			g.drawString(GameCanvas.buttonLabels[1], GameCanvas.screenWidth - 3, GameCanvas.screenHeight - 4, 40);
		}
	}

	public final void paintShopMenu(Graphics g) {
		GameCanvas.drawFramedBox(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

		int offsetX = 50;
		int offsetY = 40;
		g.setColor(0x000000);
		g.drawLine(40, 30, 40, (GameCanvas.screenHeight) - 40);
		g.setColor(0xffffff);

		// The four tabs wrap at both ends, and each move rewrites the message with the newly
		// selected item's description.
		if (game.leftHeld) {
			game.leftHeld = false;
			menuIndex--;
			menuIndex = menuIndex < 0 ? 3 : menuIndex;
			this.cursor = 0;
			this.setItemDescription();
		} else if (game.rightHeld) {
			game.rightHeld = false;
			menuIndex++;
			menuIndex = menuIndex > 3 ? 0 : menuIndex;
			this.cursor = 0;
			this.setItemDescription();
		} else if (game.upHeld) {
			game.upHeld = false;
			cursor--;
			// The weapon and armour tabs have four items, or five once GameCanvas.itemGiven is
			// set, and the other tabs wrap over two positions. The down wrap and the draw loops
			// below use the same limits.
			if (cursor < 0) {
				if (menuIndex == 0 && !GameCanvas.itemGiven) {
					this.cursor = 3;
				} else if (menuIndex == 0 && GameCanvas.itemGiven) {
					this.cursor = 4;
				} else if (menuIndex == 1 && !GameCanvas.itemGiven) {
					this.cursor = 3;
				} else if (menuIndex == 1 && GameCanvas.itemGiven) {
					this.cursor = 4;
				} else {
					this.cursor = 1;
				}
			}
			this.setItemDescription();
		} else if (game.downHeld) {
			game.downHeld = false;

			cursor++;
			if (menuIndex == 0 && !GameCanvas.itemGiven) {
				cursor = cursor > 3 ? 0 : cursor;
			} else if (menuIndex == 0 && GameCanvas.itemGiven) {
				cursor = cursor > 4 ? 0 : cursor;
			} else if (menuIndex == 1 && !GameCanvas.itemGiven) {
				cursor = cursor > 3 ? 0 : cursor;
			} else if (menuIndex == 1 && GameCanvas.itemGiven) {
				cursor = cursor > 4 ? 0 : cursor;
			} else {
				this.cursor = cursor > 1 ? 0 : cursor;
			}
			this.setItemDescription();
		}

		// There is no else branch, because the color is still white from the setup above when tab
		// 0 is not selected.
		if (menuIndex == 0) {
			g.setColor(0xff0000);
		}
		g.drawString("武器", 5, 30, 20);
		if (menuIndex == 1) {
			g.setColor(0xff0000);
		} else {
			g.setColor(0xffffff);
		}
		g.drawString("防具", 5, 55, 20);
		if (menuIndex == 2) {
			g.setColor(0xff0000);
		} else {
			g.setColor(0xffffff);
		}
		g.drawString("补给", 5, 80, 20);
		if (menuIndex == 3) {
			g.setColor(0xff0000);
		} else {
			g.setColor(0xffffff);
		}
		g.drawString("退出", 5, 105, 20);
		g.setColor(0xffffff);
		g.drawString("钱:", 5, 130, 20);
		g.drawString("" + game.gold, 10, 144, 20);
		switch (menuIndex) {
		case 0:
			for (int i = 0; i < game.weapons.length; i++) {
				// Index 4 is skipped unless itemGiven is set. Since it is the last item, skipping
				// it never shifts the earlier items.
				if (i != 4 || GameCanvas.itemGiven) {
					if (cursor == i) {
						g.drawImage(this.handImage, offsetX, offsetY - 5, 20);
					}
					GameCanvas.drawItemIcon(g, i, offsetX, offsetY);
					g.setColor(0xff0000);
					// Weapon prices are 5 + 5i, giving 5, 10, 15, 20 and 25, the same formula
					// charged on OK.
					g.drawString("" + (5 + i * 5), offsetX + 24, offsetY + 2, 20);
					offsetX += 60;

					if (offsetX > 120) {
						offsetX = 50;
						offsetY += 40;
					}
				}
			}
			break;
		case 1:
			for (int i = 0; i < armour.length; i++) {
				if (i != 4 || GameCanvas.itemGiven) {
					if (cursor == i) {
						g.drawImage(this.handImage, offsetX, offsetY - 5, 20);
					}
					GameCanvas.drawItemIcon(g, i + 7, offsetX, offsetY);
					g.setColor(0xff0000);
					// Armour prices are 10 + 10i, giving 10 to 50.
					g.drawString("" + (10 + i * 10), offsetX + 24, offsetY + 2, 20);
					offsetX += 60;
					if (offsetX > 120) {
						offsetX = 50;
						offsetY += 40;
					}
				}
			}
			break;
		case 2:
			// Both supplies are always listed here, at 5 and 10, whatever the owned counts are.
			for (int i = 0; i < supplies.length; i++) {
				if (cursor == i) {
					g.drawImage(this.handImage, offsetX, offsetY - 5, 20);
				}
				GameCanvas.drawItemIcon(g, i + 5, offsetX, offsetY);
				g.setColor(0xff0000);
				g.drawString("" + (5 + i * 5), offsetX + 24, offsetY + 2, 20);
				offsetX += 60;
				if (offsetX > 120) {
					offsetX = 50;
					offsetY += 40;
				}
			}
			break;
		}

		if (game.okHeld) {
			game.okHeld = false;

			switch (menuIndex) {
			case 0:
				// The price check comes before the charge, so gold cannot go below zero here. With
				// gold 12, cursor 1 costs 10 and leaves 2, while cursor 2 costs 15 and only shows
				// the shortfall message.
				if (cursor < 5) {
					if (game.gold >= 5 + cursor * 5) {
						game.weapons[cursor][0]++;
						game.gold -= 5 + cursor * 5;
						messageTimer = 0;
						message.delete(0, message.length());
						message.append("购买成功");
					} else {
						messageTimer = 0;
						message.delete(0, message.length());
						message.append("余额不足");
					}
				}
				break;
			case 1:
				if (cursor < 5) {
					if (game.gold >= 10 + cursor * 10) {
						// This raises the same counts the equip menu reads, so a bought armour
						// slot becomes selectable there.
						armour[cursor][0]++;
						game.gold -= 10 + cursor * 10;
						messageTimer = 0;
						message.delete(0, message.length());
						message.append("购买成功");
					} else {
						messageTimer = 0;
						message.delete(0, message.length());
						message.append("余额不足");
					}
				}
				break;
			case 2:
				if (cursor < 2) {
					if (game.gold >= 5 + cursor * 5) {
						supplies[cursor][0]++;
						game.gold -= 5 + cursor * 5;
						messageTimer = 0;
						message.delete(0, message.length());
						message.append("购买成功");
					} else {
						messageTimer = 0;
						message.delete(0, message.length());
						message.append("余额不足");
					}
				}
				break;
			case 3:
				// Returns to state 3 and resets the shared tab and cursor. A timer of 11 is at or
				// above the equip menu's limit of 10, so the shop's last message stays hidden
				// there.
				game.state = 3;
				menuIndex = 0;
				cursor = 0;
				messageTimer = 11;
				break;
			}
		}
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		g.setColor(0xff0000);
		// The message is drawn every frame with no timer, centred as if every character were
		// labelHalfWidth wide. With a width of 176, labelHalfWidth 12 and 4 characters, x is
		// (176 - 48) >> 1 = 64.
		g.drawString(this.message.toString(),
				((GameCanvas.screenWidth) - GameCanvas.labelHalfWidth * this.message.length()) >> 1,
				(GameCanvas.screenHeight) - 40, 20);
		g.setColor(0xffffff);
		g.drawString(GameCanvas.buttonLabels[0], 3, (GameCanvas.screenHeight) - 4, 36);
	}

	private void setItemDescription() {
		// Clears the message and writes the description for the current tab and cursor. The exit
		// tab writes nothing. Armour slot i is described as adding 2i + 2 defense, which matches
		// the armourId * 2 bonus the equip menu applies.
		messageTimer = -20;
		this.message.delete(0, this.message.length());
		switch (this.menuIndex) {
		case 0:
			switch (this.cursor) {
			case 0:
				this.message.append("铅弹：增加攻击力2");
				break;
			case 1:
				this.message.append("黄金弹：增加攻击力4");
				break;
			case 2:
				this.message.append("爆破弹：增加攻击力6");
				break;
			case 3:
				this.message.append("红色二踢角：增加攻击力8");
				break;
			case 4:
				this.message.append("爆竹：增加攻击力10");
				break;
			}
			break;
		case 1:
			switch (this.cursor) {
			case 0:
				this.message.append("防弹衣：防御力加2");
				break;
			case 1:
				this.message.append("唐装：防御力加4");
				break;
			case 2:
				this.message.append("纳米防弹衣：防御力加6");
				break;
			case 3:
				this.message.append("太空防弹衣：防御力加8");
				break;
			case 4:
				this.message.append("汉服：防御力加10");
				break;
			}
			break;
		case 2:
			switch (this.cursor) {
			case 0:
				this.message.append("草药：增加20生命");
				break;
			case 1:
				this.message.append("急救箱：一次把血加满");
				break;
			}
			break;
		}
	}
}
