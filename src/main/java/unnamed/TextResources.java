/*
 * Holds the UI string table and draws digit-style bitmap text from font images cut into glyph
 * strips. Each font id indexes parallel per-font arrays: image path, color table, character set,
 * glyph widths, glyph x offsets, space width and baseline offset. loadFontImage must load a font
 * before drawText uses it. measureText computes widths from the same tables without drawing.
 * drawText caches the glyph index sequence of each string, font and spacing so that repeated draws
 * skip the character lookups.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

//
// class for in-game text strings
//
public final class TextResources {

	/**
	 * These ids are the indices into every per-font array below; ids 3 and 4 share the image path
	 * and glyph rows of id 0.
	 */
	public static byte fontIdA = 0;
	public static byte fontIdB = 1;
	public static byte fontIdC = 2;
	public static byte fontIdD = 3;
	public static byte fontIdE = 4;
	public static byte fontIdF = 5;
	public static byte fontIdG = 6;
	
	// font paths
	public static String[] fontPaths = {
		"/Font/en_font58",
		"/Font/en_font69",
		"/Font/en_font916",
		"/Font/en_font58",
		"/Font/en_font58",
		"/Font/en_fontt",
		"/Font/en_font20"
	};
	
	// glyph widths per font image
	public static byte[][] glyphWidths = {
		{		 5,  5,  5,  5,  5,  5,  5,  5,  5,  5,  5,  5},
		{		 6,  6,  6,  6,  6,  6,  6,  6,  6,  6},
		{		 8,  8,  8,  8,  8,  8,  8,  8,  8,  8,  14,  15},
		{		 16,  16,  16,  16,  16,  16,  16,  16,  16, 16,  16},
		{		 11,  22,  22,  21,  22,  22,  20,  22,  22, 22}
	};
	
	// glyph widths per font id
	public static byte[][] glyphAdvances = {
		glyphWidths[0],
		glyphWidths[1],
		glyphWidths[2],
		glyphWidths[0],
		glyphWidths[0],
		glyphWidths[3],
		glyphWidths[4]
	};
	
	// glyph x offsets in the font images
	public static short[][] glyphXStarts = {
		{0,  5,  10,  15,  20,  25,  30,  35,  40,  45,  50,  55},
		{0,  6,  12,  18,  24,  30,  36,  42,  48,  54 },
		{0,  8,  16,  24,  32,  40,  48,  56,  64,  72, 80,  94},
		{0,  16,  32,  48,  64,  80,  96,  112,  128,  144, 160,  176},
		{0, 11, 33, 55, 76, 98, 120, 140, 162, 184 }
	};
	/**
	 * Maps font ids to rows of glyphXStarts the same way glyphAdvances maps them to glyph widths,
	 * so for each font the two rows line up with that font's character set: position n in the set
	 * is cut at x offset n with width n.
	 */
	public static short[][] glyphXTable = {
		glyphXStarts[0],
		glyphXStarts[1],
		glyphXStarts[2],
		glyphXStarts[0],
		glyphXStarts[0],
		glyphXStarts[3],
		glyphXStarts[4]
	};
	
	// space widths
	public static byte[] spaceWidths = {
		 5, 6,9, 5, 5, 2, 2
	};
	
	// y-positions
	public static byte[] fontBaseY = {
		11, 9, 16, 8, 8, 24, 20
	};
	
	// character sets for measurement
	public static String[] glyphCharSets = {
		"1234567890/:",
		"0123456789",
		"1234567890/?",
		"1234567890/:",
		"1234567890/",
		"1234567890:",
		"1234567890"
	};
	
	// in-game string constants
	public static String[] strings = {
		// Menu button labels
		"开 始 游 戏", "游 戏 设 置", "游 戏 帮 助", "关 于 游 戏", "更 多 游 戏", "退 出 游 戏",
		"确认", "返回", "背景音乐：开", "背景音乐：关", "震动特效：开", "震动特效：关", 
		"是否连接网络？", 
		"新 的 传 奇", "往 事 回 忆", "请稍等...",
		"跳过", "关卡", "状态", "锦囊", "棍法", "任务", "地图", "系统", "奇宝天书", "当前游戏将结束，确定吗？", 
		"确定要存储这个进度吗？", "存储该记录将消耗XX道具  1个", "锁定", "是否退出游戏？", "是", "否", "继续", 
		"当前游戏将结束，确定吗？", "退出",
		
		// Game mode names
		"剧 情 模 式", "自 由 模 式", "炼 宝 模 式", "操作说明", "游戏帮助", "帮助帮助", "关于1", "关于2", "关于3",
		"^恭喜过关^^", "^^^", "保存设置", "^新的游戏会覆盖当前的人^", "^", "取消", "没有记录",
		
		// Common labels
		"介绍", 
		"炼制", "返 回 游 戏", "重 玩 本 关", "读 取 进 度", "游 戏 设 置", "游 戏 帮 助", "关 于 游 戏", "更 多 游 戏",
		"保 存 退 出", 
		
		// Additional dialogue
		"^是否退出当前模式^^", "返回模式菜单？^^", "购买选项1", "购买选项2", "购买选项3", "购买选项4", "购买选项5", "购买", "出售", "使用", "快捷", "激活", "丢弃", "物进度，确认要开始吗？^^",
		
		// Additional labels
		"学徒级炼宝", "匠师级炼宝", "功能", "服务", "存储进度", "  等级", "  经验", "五色石", "体力", "武力", "会心", "精气", "神元：x", "神能：x", "主线任务", "支线任务", "【 空 】",
		
		// Specific strings
		"两仪真魂棍法", "天罡六道棍法", "九天伏龙棍法", "商铺", "读取进度", "正在保存", "已丢弃", "已使用", "已开启", "已关闭", "请在设置快", "捷键后按快", "捷键使用", "按任意键进入", "体力已满", "精气已满", "已达到等级上限", "不能使用", "确认加点", "制作：^示例游戏^工作室", 
		
		// Additional strings
		"买", "卖", "已购买", "已卖出", "正在读取", "空间不够", "请至少留出一个空位",
		
		// More strings
		"炼制成功", "炼制失败", "",
		"激活",
		"选择学徒级炼宝模式直接可以使玩家有50%几率获得精炼宝物×1。",
		"选择匠师级炼宝模式需要玩家通过精炼小游戏完成宝物炼制，游戏失败100%获得精炼宝物×1，游戏成功100%获得精炼宝物×2。",
		
		// Additional strings
		"请在手机上运行", "材料不足", "五色石不足", "按0键继续", "是否开启声音?",
		
		// Stage names
		"等级：", "教学关：扬威破幻境", "第一关：持宝显神通", "第二关：空拳闯龙宫", "第三关：显法得珍铁", "第四关：怀怒反天庭", "第五关：释怀游果山", "第六关：踏云救猴儿", "第七关：翻掌压毛神", "第八关：幻身戏太子", "游戏暂停", "按确认键/5键返回", "等级", "已全部开启", "包裹空间不够", "×", "任务道具", "不能交易", "按确认键/5键加速", "按确认键/5键继续", "五色石：", "获得：", "按键连击模式", "按键单击模式", "五色石×",
		
		// More strings
		"已经拥有该效果，^无法再次使用。",
		
		// Item categories
		"【材料类】", "【技能类】", "【任务类】", "【使用类】", 
		
		// Menu labels
		"教 学 模 式", "等级提升", 
		
		// Rank identifiers
		"第", "一", "二", "三", "四", "五", "六", "重^", "离下一重还需神能点×", "^", "棍法伤害：", "^连击数：", "宝物说明^", "炼宝需要^", 
		
		// Review build feature notes
		"^评审版特殊功能说明^^当您完成教学模式后，自由模式中将开放所有关卡，同时您将获得一个满属性的游戏角色在自由模式中选择任意一关开始游戏。^^该角色将不影响您在剧情模式中获得正常的升级任务体验。^^",

		"价格：", "功能未开启"
	};
	
	// glyph colors, only set for font 4
	public static int[][][][] fontColors = {
		null,
		null,
		null,
		null,
		{
			{
				{
					0
				}
			},
			{
				{0, 0xFF0000}
			}
		},
		null,
		null
	};
	
	/**
	 * Has one slot per font, created by the first loadFontImage call.
	 */
	public static Image[] fontImages;
	
	/**
	 * The key is the text, font and spacing joined together. The value holds one byte per
	 * character: a glyph position, -1 for a character with no glyph, or -2 for a space.
	 */
	public static Hashtable textCache = new Hashtable(30);
	
	/**
	 * Counts entries stored since the cache was last cleared.
	 */
	public static int cacheCount = 0;
	
	// loads the font image on first use
	public static void loadFontImage(byte fontId) {
		if (fontImages == null) {
			fontImages = new Image[glyphCharSets.length];
		}
		// A failed load leaves the slot null, so a later call tries again.
		if (fontImages[fontId] == null) {
			try {
				// Only the first sprite returned is used; the color table is null for every font
				// except 4.
				fontImages[fontId] = (SpriteLoader.loadSprites(fontPaths[fontId], fontColors[fontId]))[0];
			} catch (Exception e) {e.printStackTrace();}
		}
	}
	
	public static String getString(int index) {
		// Keeps only the low 8 bits, so index 257 returns the string at 1.
		index = index & 0xff;
		if (index < 0 || index >= strings.length) {
			return "";
		}
		return strings[index];
	}
	
	public static short measureText(String str, int font, int fontSpacing) {
		int rtn = 0;
		try {
			// Every character adds fontSpacing. A space adds the font's space width, a character
			// up to 0xff found in the set adds its glyph width, and any other character, such as
			// Chinese text, adds only the spacing. For font 1 with spacing 1, "12 3" measures
			// 7+7+7+7 = 28.
			for (int i = 0; i < str.length(); i++) {
				String currentChar = String.valueOf(str.charAt(i));
				if (str.charAt(i) == ' ') {
					rtn += spaceWidths[font];
				} else if (str.charAt(i) <= 0xff){
					int currentWidthIndex = glyphCharSets[font].indexOf(currentChar);
					if (currentWidthIndex >= 0) rtn += glyphAdvances[font][currentWidthIndex];
				}
				rtn += fontSpacing;
			}
		} catch (Exception e) {e.printStackTrace();}
		return (short)rtn;
	}
	
	public static void drawText(int startX, int startY, String str, int font, int fontSpacing) {
		byte[] indices;
		if ((indices = (byte[])textCache.get(String.valueOf(str).concat(String.valueOf(font)).concat(String.valueOf(fontSpacing)))) == null) {
			indices = new byte[str.length()];
			int xPos = 0;
			for (int i = 0; i < str.length(); i++) {
				try {
					// Starts at -1 so that a character whose lookup throws is stored as drawing
					// nothing.
					indices[i] = -1;
					if (str.charAt(i) == ' ') {
						xPos += spaceWidths[font];
						xPos += fontSpacing;
						indices[i] = -2;
					} else {
						String currentChar = String.valueOf(str.charAt(i));
						// Characters missing from the set give -1 and move the pen by fontSpacing
						// only.
						indices[i] = (byte)(glyphCharSets[font].indexOf(currentChar));
						if (indices[i] >= 0) {
							// Copies that glyph's column of the font image, full image height, to
							// the pen position, shifted down by the font's baseline offset.
							Gfx.drawImageRegion(fontImages[font], glyphXTable[font][indices[i]], 0, glyphAdvances[font][indices[i]], fontImages[font].getHeight(), 0, startX+xPos, startY+fontBaseY[font], (32 | 4));
							xPos += glyphAdvances[font][indices[i]];
						}
						xPos += fontSpacing;
					}
				} catch (Exception e) {e.printStackTrace();}
			}
			textCache.put(String.valueOf(str).concat(String.valueOf(font)).concat(String.valueOf(fontSpacing)), indices);
			cacheCount++;
			// The whole cache is dropped on its 29th new entry, including the entry just stored,
			// which keeps the table small.
			if (cacheCount == 29) {
				cacheCount = 0;
				textCache.clear();
			}
		} else {
			// Replays the cached indices and gets the same x positions as the first draw. This
			// branch has no exception handling, so the font image must already be loaded.
			int xPos = 0;
			for (int i = 0; i < indices.length; i++) {
				if (indices[i] == -2) {
					xPos += spaceWidths[font];
					xPos += fontSpacing;
					indices[i] = -2;
				} else {
					if (indices[i] >= 0) {
						Gfx.drawImageRegion(fontImages[font], glyphXTable[font][indices[i]], 0, glyphAdvances[font][indices[i]], fontImages[font].getHeight(), 0, startX+xPos, startY+fontBaseY[font], (32 | 4));
						xPos += glyphAdvances[font][indices[i]];
					}
					xPos += fontSpacing;
				}
			}
		}
	}
}
