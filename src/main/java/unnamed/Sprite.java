/*
 * Wraps a per-instance Animation and shares loaded images and animation models between sprites
 * through two static hashtables. The first two constructors look up the image by image name plus
 * "#" plus colour group, and the model by model name. They build whatever is missing, optionally
 * recolouring the image from a colour table, and then give the sprite its own Animation made from
 * the shared model with the image attached. The third constructor loads images directly without
 * using either cache. The remaining methods forward playback, position, direction and collision to
 * the Animation, and map NPC sequences to actions through GameData.npcTriggers.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * 精灵工具类，用于包装Animation类，并提供资源缓存功能
 */
public final class Sprite {
	// 动画对象
	public Animation model;
	/**
	 * Selects the row of GameData.npcTriggers used by playSequence, checkSequence and
	 * findFrameIndex.
	 */
	public int actionIndex;
	/**
	 * Added, together with offsetY, to the coordinates passed to setPosition.
	 */
	public short offsetX;
	public short offsetY;

	public int direction = 0;
	/**
	 * 缓存的图片和动画模型
	 */
	public static Hashtable imageCache = new Hashtable(80);
	public static Hashtable modelCache = new Hashtable(80);

	public String cacheKey;
	public String name;

	/**
	 * The tables are emptied and then replaced by new ones, so any code still holding the old
	 * references sees them empty; garbage collection is then requested and the thread sleeps 5 ms.
	 */
	public static void clearCaches() {
		if (imageCache != null) {
			imageCache.clear();
		}
		if (modelCache != null) {
			modelCache.clear();
		}
		imageCache = new Hashtable(80);
		modelCache = new Hashtable(80);

		System.gc();

		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 构造函数
	 * @param modelName String 模型名
	 * @param imgName String 图片名
	 * @param palette Image 缓存中没有图片时使用的图片
	 * @param colorIndex int 第几组颜色,从1开始分组
	 */
	public Sprite(String modelName, String imgName, Image palette,
				  int colorIndex) {
		// For image "hero" with colour group 2 the key is "hero#2", so each recolouring of the
		// same image is cached separately.
		cacheKey = new StringBuffer().append(imgName).append("#").append(String.
			valueOf(colorIndex)).toString();
		this.name = modelName;
		// 从缓存中加载资源
		Image image;
		// On a cache miss the palette image is used instead; an image is loaded below only when
		// both are absent, and only that loaded image is stored in the cache.
		if ((image = (Image) imageCache.get(cacheKey)) == null) {
			image = palette;
		}
		Animation model;
		// Models are cached by model name alone, independent of image and colour group.
		if ((model = (Animation) modelCache.get(modelName)) == null) {
			model = new Animation(modelName, image);
			modelCache.put(modelName, model);
		}
		// 如果没有，则载入新的资源
		if (image == null) {
			// 调色
			if (colorIndex != 0) {
				// 读取映射表
				int[][] colors = SpriteLoader.readIntMatrix(new StringBuffer(String.
					valueOf(imgName)).append(GameData.fileSuffixes[22]).toString());
				// 映射表行循环,, 分离颜色组
				int[][][] colorGroups = new int[2][][];
				// 默认第一组颜色不用调色
				colorGroups[0] = new int[][]{
					new int[1]};
				// 读取第colorIndex组颜色
				colorGroups[1] = new int[colors[0].length][2];
				// 每个颜色循环
				for (int col = 0; col < colorGroups[1].length; col++) {
					// 指定色
					colorGroups[1][col][0] = colors[0][col];
					// 要转换到的新色
					colorGroups[1][col][1] = colors[colorIndex][col];
				}
				// 重新生成图片
				try {
					// Row 0 of the colour table lists source colours and row colorIndex lists
					// their replacements; colorIndex 2 maps colors[0][c] to colors[2][c]. Only the
					// first returned image is kept.
					image = SpriteLoader.loadSprites(imgName, colorGroups)[0];
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					// Colour group 0 loads the image without remapping.
					image = SpriteLoader.loadImage(imgName);
				} catch (Exception error) {
					error.printStackTrace();
				}
			}
			// 载入图片到图片表
			imageCache.put(cacheKey, image);
		}
		// Builds this sprite's own Animation from the cached model and attaches the image resolved
		// above.
		this.model = new Animation(model, false);
		this.model.image = image;
		// 垃圾收集器开始工作
		System.gc();
	}

	/**
	 * 构造函数
	 * @param baseImg String 模型名
	 * @param actionImg String 图片名
	 * @param colorIndex int 第几组颜色
	 */
	public Sprite(String baseImg, String actionImg, int colorIndex) {
		cacheKey = new StringBuffer().append(actionImg).append("#").append(String.
			valueOf(colorIndex)).toString();
		// Works like the palette constructor, except that a cache miss leaves the image null here,
		// so a newly cached model is created without an image.
		this.name = baseImg;
		// 从缓存中加载资源
		Image image = (Image) imageCache.get(cacheKey);
		// 生成或获得模型：
		Animation model;
		// 缓存中加载模型
		if ((model = (Animation) modelCache.get(baseImg)) == null) {
			model = new Animation(baseImg, image);
			modelCache.put(baseImg, model);
		}
		// 如果没有，则载入新的资源
		if (image == null) {
			// 调色
			if (colorIndex != 0) {
				// 读取映射表
				int[][] colors = SpriteLoader.readIntMatrix(new StringBuffer().append(
					actionImg).append(GameData.fileSuffixes[22]).toString());
				// 映射表行循环,, 分离颜色组
				int[][][] colorGroups = new int[2][][];
				// 默认第一组颜色不用调色
				colorGroups[0] = new int[][]{
					new int[1]};
				// 读取第colorIndex组颜色
				colorGroups[1] = new int[colors[0].length][2];
				// 每个颜色循环
				for (int col = 0; col < colorGroups[1].length; col++) {
					// 指定色
					colorGroups[1][col][0] = colors[0][col];
					// 要转换到的新色
					colorGroups[1][col][1] = colors[colorIndex][col];
				}
				// 重新生成图片
				try {
					// Colour remapping follows the same row scheme as in the first constructor.
					image = SpriteLoader.loadSprites(actionImg, colorGroups)[0];
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					image = SpriteLoader.loadImage(actionImg);
				} catch (Exception error) {
					error.printStackTrace();
				}
			}
			// 载入图片到图片表
			imageCache.put(cacheKey, image);
		}
		this.model = new Animation(model, false);
		this.model.image = image;
		// 垃圾收集器开始工作
		System.gc();
	}

	/**
	 * 构造函数
	 * @param imageName String 动画模型名
	 * @param baseName String 图片名
	 */
	public Sprite(String imageName, String baseName) {
		// 创建图片
		Image[] image = null;
		try {
			// Loads every image of baseName with no recolouring; on failure image stays null.
			// cacheKey and name stay null and nothing is cached.
			image = SpriteLoader.loadSprites(baseName, null);
		} catch (Exception error) {
			error.printStackTrace();
		}
		// 创建模型
		model = new Animation(imageName, image);
	}

	/**
	 * 判断动画播放是否完毕
	 * @return boolean 播放完毕后返回真，否则返回假
	 */
	public final boolean isFinished() {
		return model.finished;
	}

	/**
	 * 判断两个精灵对象是否碰撞
	 * @param sprite Sprite
	 * @return boolean
	 */
	public final boolean collidesWith(Sprite sprite, Character char1,
									  Character char2) {
		// A disposed sprite on either side never collides.
		if (model == null || sprite.model == null) {
			return false;
		}
		return model.collide(sprite.model, 0, 1, 1,
							 char1,
							 char2);
	}

	/**
	 * 释放精灵
	 */
	public final void dispose() {
		// Drops only the reference; cached images and models remain until removeFromCache or
		// clearCaches.
		model = null;
	}

	/**
	 * 从缓存中移除本类的资源
	 */
	public final void removeFromCache() {
		// 移除图片
		try {
			// Each removal has its own try so that a failure in one still lets the other run;
			// Hashtable rejects a null key, which is what the third constructor leaves.
			imageCache.remove(cacheKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 移除模型
		try {
			modelCache.remove(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void setDirection(int direction) {
		// Rebuilds only on an actual change, so repeated calls with the same direction do no work.
		if (this.direction != direction) {
			this.direction = direction;
			// 重构模型
			model.rebuild();
		}
	}

	public final void resetAnimation() {
		model.play(0);
	}

	public final void setPosition(int lefttopX, int lefttopY) {
		// 左上坐标，指定图层
		model.setAt(NumberParser.layerId, lefttopX + offsetX,
					lefttopY +
					offsetY);
	}

	/**
	 * 播放指定动作
	 * @param action int 动作 id
	 * @return boolean 是否设置播放动作
	 */
	public final boolean playAction(int action) {
		// Steps the current action first, then switches only once the model is no longer busy; the
		// result tells whether the new action was started.
		model.update();
		if (!model.isBusy()) {
			model.play(action);
			return true;
		}
		return false;
	}

	/**
	 * 播放指定帧动画
	 * @param action int 动作 id
	 * @param frame long 要查找的帧id
	 * @return boolean 是否设置播放动作
	 */
	public final boolean playActionAt(int action, long frame) {
		// 播放到指定帧
		model.advance(frame);
		// Same as playAction, except that the model is moved to the given frame instead of being
		// stepped once.
		if (!model.isBusy()) {
			model.play(action);
			return true;
		}
		return false;
	}

	/**
	 * 动画是否正在播放
	 * @return boolean
	 */
	public final boolean isBusy() {
		return model.isBusy();
	}

	/**
	 * 播放到指定帧
	 * @param frame long 要查找的帧
	 */
	public final void advance(long frame) {
		model.advance(frame);
	}

	/**
	 * 播放NPC 动画
	 * @param frameID int 第几帧
	 * @return boolean
	 */
	public final boolean playSequence(int frameID) {
		// The frame must lie inside the trigger row and its entry must not be -1, otherwise
		// nothing plays. It returns true whenever play was attempted while idle, even if play
		// threw.
		if (GameData.npcTriggers[actionIndex].length >
				frameID && GameData.npcTriggers[actionIndex][frameID] != -1) {
			if (!model.isBusy()) {
				try {
					model.play(GameData.npcTriggers[actionIndex][frameID]);
				} catch (Exception error) {
					new StringBuffer().append("Data.data_sact_index=").append(
						GameData.npcTriggers[actionIndex].length).toString();

					new StringBuffer().append("act_index=").append(actionIndex).
						toString();

					new StringBuffer().append("num=").append(frameID).toString();

				}
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * 动画检测
	 * @param num int
	 * @return boolean
	 */
	public final boolean checkSequence(int num) {
		try {
			// Returns the result of play; any exception, such as num outside the trigger row,
			// yields false.
			return model.play(GameData.npcTriggers[actionIndex][num]);
		} catch (Exception error) {

			new StringBuffer().append("Data.data_sact_index=").append(
				GameData.npcTriggers[actionIndex].length).toString();

			new StringBuffer().append("act_index=").append(actionIndex).
				toString();

			new StringBuffer().append("num=").append(num).toString();

		}
		return false;
	}

	/**
	 * 查询帧索引
	 * @return int
	 */
	public final int findFrameIndex() {
		// Searches the trigger row linearly for the current action and returns the row length when
		// it is absent; for row {4, 7, -1} this gives 1 for action 7 and 3 for action 9.
		int frameID = model.actionIndex;
		int index;
		for (index = 0; index < GameData.npcTriggers[actionIndex].length;
			 ++index) {
			if (frameID == GameData.npcTriggers[actionIndex][index]) {
				break;
			}
		}
		return index;
	}

	/**
	 * 获得帧
	 * @return int
	 */
	public final int getFrame() {
		return model.frame;
	}

	public final void reset() {
		model.reset(0);
	}

	/**
	 * 更新动画
	 */
	public final void stepFrame() {
		model.update();
	}
}
