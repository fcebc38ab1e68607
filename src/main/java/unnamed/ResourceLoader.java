package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class ResourceLoader {

    /**
     * Method to load a String resource
     */
    public static String loadString(String path) {
        byte[] buff = null;

        if ((buff = readFileBytes(path)) == null) {
            return null;
        }

        try {
            // trim also drops leading and trailing control characters, such as a line break at the
            // end of the file.
            return new String(buff, "UTF-8").trim();
        } catch (Exception errorInfo) {
            new StringBuffer("ResourceLoader's load_Str() Exception! ").append(errorInfo).toString();
            return null;
        }
    }

    /**
     *
     * @param path
     * @param verifyCheck 是否校验文件末尾的4字节校验值
     * @return
     */
    public static byte[][] loadByteTable(String path, boolean verifyCheck) {
        // The suffix is appended only when missing, so callers may pass the path with or without
        // it.
        if ((!path.endsWith(GameData.fileSuffixes[17]))) {
            path = new StringBuffer().append(path).append(GameData.fileSuffixes[17]).toString();

        }
        new StringBuffer().append("二维数组").append(path).toString();
        byte[] tmpData = readFileBytes(path);

        // The last 4 bytes hold the check value for everything before them. Any mismatch rejects
        // the whole file with null.
        if (verifyCheck) {
            byte[] Check1 = Cipher.transform(tmpData, (tmpData.length - 4));

            for (int i = 0; i < Check1.length; i++) {

                if (Check1[i] != tmpData[tmpData.length - 4 + i]) {
                    return null;
                }
            }
        }

        // Byte 0 is the row count n and the next n bytes are the row lengths, followed by the rows
        // back to back. For example, {2, 3, 1, a, b, c, d} gives rows {a, b, c} and {d}. The
        // counts are signed bytes, so each must stay within 0 to 127.
        byte[][] TmData = new byte[tmpData[0]][];//宽
        int i = 1 + TmData.length;

        for (int j = 0; j < TmData.length; j++) {
            TmData[j] = new byte[tmpData[j + 1]];//高
            System.arraycopy(tmpData, i, TmData[j], 0, TmData[j].length);
            i += TmData[j].length;
        }
        return TmData;
    }

    /**
     *
     * @param path
     * @return
     */
    public static int[] loadIntArray(String path) {
        int tData[] = null;

        try {
            DataInputStream dis = new DataInputStream(ResourceLoader.class.getResourceAsStream(path));
            int length = dis.available();
            // available() decides the size, and an odd trailing byte is ignored. Each big-endian
            // pair is read as unsigned, so bytes FF FF give 65535.
            tData = new int[length / 2];

            for (int i = 0; i < tData.length; i++) {
                tData[i] = dis.readShort();

                if (tData[i] < 0) {
                    tData[i] += 65536;
                }
            }
            dis.close();
        } catch (Exception errorInfo) {
            errorInfo.printStackTrace();
        }

        return tData;

    }

    /**
     *
     * @param path
     * @param offset
     * @return
     */
    public static short[][] loadShortGrid(String path, int offset) {
        short tData[][] = null;

        try {
            byte Temp[] = readFileBytes(path);
            // Width and height are the two bytes just before offset, and the cells follow as
            // unsigned values 0 to 255. With offset 2, the file starts with width, height, then
            // the cells. A failure returns null.
            byte wid = Temp[offset - 2];
            byte hig = Temp[offset - 1];
            int index = offset;
            tData = new short[wid][hig];

            for (int i = 0; i < tData.length; i++) {
                for (int j = 0; j < tData[i].length; j++) {
                    tData[i][j] = (short) (Temp[index] & 255);
                    index++;
                }
            }
        } catch (Exception errorInfo) {
            errorInfo.printStackTrace();
        }

        return tData;

    }

    /**
     *
     * @param path
     * @param offset
     * @return
     */
    public static short[][] loadShortGridT(String path, int offset) {
        short tData[][] = null;

        try {

            byte Temp[] = readFileBytes(path);
            byte wid = Temp[offset - 2];
            byte hig = Temp[offset - 1];
            int index = offset;
            // Same bytes as loadShortGrid, but grouped as hig rows of wid cells.
            tData = new short[hig][wid];//注意这里的wid与hig位置与loadShortGrid相反

            for (int i = 0; i < tData.length; i++) {
                for (int j = 0; j < tData[i].length; j++) {
                    tData[i][j] = (short) (Temp[index] & 255);
                    index++;

                }
            }

        } catch (Exception errorInfo) {
            errorInfo.printStackTrace();

        }

        return tData;
    }

    public static byte[] readFileBytes(String path) {
        DataInputStream dis;
        byte data[] = null;
        try {
            dis = new DataInputStream(ResourceLoader.class.getResourceAsStream(path));
            // available() may report 0 for resource streams. In that case the length is counted by
            // reading to the end, and the stream is reopened because it cannot be rewound. An
            // empty file returns null.
            int length = dis.available();
            // 如果读取文件的大小为0
            if (length == 0) {
                // 计算文件长度
                while (dis.read() != -1) {
                    length++;
                }
                dis.close();
                // 重新获得一个文件读取流
                dis = new DataInputStream(ResourceLoader.class.getResourceAsStream(path));
            }
            // 如果文件不为空
            if (length > 0) {
                data = new byte[length];
                dis.readFully(data);
            }
            dis.close();
        } catch (Exception errorInfo) {
            // A missing resource also lands here and returns null.
            new StringBuffer("ResourceLoader read_IO Exception").append(path).toString();
            return null;
        }
        return data;
    }

    /**
     * 重新生成图片
     * @param bytes - byte[] 源图片byte数组
     * @param colors - int[][] 修改色表
     * @return 生成的图片Image对象
     */
    public static Image recolorImage(byte[] bytes, int[][] colors) {
        // Patches the palette of the PNG in place and builds the image from that same array, so
        // the caller's bytes are changed.
        Image image = null;
        // 源色表
        byte[][] srcColors = new byte[colors.length][3];
        // 目标色表
        byte[][] dstColors = new byte[colors.length][3];
        for (int i = 0; i < colors.length; i++) {
            srcColors[i] = toRgb(colors[i][0]);
            dstColors[i] = toRgb(colors[i][1]);
        }

        // 数据指针位置
        int p = 8;
        // 快速定位到PLTE块
        while (bytes[p+4] != 80 || bytes[p+5] != 76 ||
               bytes[p+6] != 84 || bytes[p+7] != 69)
        {
            // Skips one chunk: 4 length bytes, 4 type bytes, the data and a 4-byte CRC. A 13-byte
            // IHDR moves p on by 25. p starts past the 8-byte PNG signature, and a file with no
            // PLTE chunk reads past the end and throws.
            p = p + 8 + readInt32(p, bytes) + 4;
        }
        
        // 块长度
        int chunk_length = readInt32(p, bytes);

        // Entries are 3 bytes each. Every colors pair is tested in order, so a replacement whose
        // target equals a later source color is replaced again.
        for (int i = 0; i < chunk_length; i = i + 3) {
            for (int j = 0; j < colors.length; j++) {
                // 确定原色表存在这个颜色
                if ((bytes[p + 8 + i] == srcColors[j][0]) &&
                        (bytes[p + 8 + i + 1] == srcColors[j][1]) &&
                        (bytes[p + 8 + i + 2] == srcColors[j][2])) {
                    // 找到和原色表中相同的颜色后替换为目标色表中的颜色
                    bytes[p + 8 + i] = dstColors[j][0];
                    bytes[p + 8 + i + 1] = dstColors[j][1];
                    bytes[p + 8 + i + 2] = dstColors[j][2];
                }
            }
        }

        //重新构造PLTE块
        byte[] newbytes = patchChunk(chunk_length, p, bytes);
        try {
            //重新生成图片
            image = Image.createImage(newbytes, 0, newbytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * RGB int 转 RGB byte
     * @param color - int RGB数值
     * @return byte[] RGB字节数组
     */
    private static byte[] toRgb(int color) {
        byte[] rgb = new byte[3];
        // For 0x12AB34 this gives 0x12, 0xAB, 0x34. Palette bytes are signed too, so the
        // comparison matches.
        rgb[0] = (byte) ((color & 0xFF0000) >> 16);
        rgb[1] = (byte) ((color & 0xFF00) >> 8);
        rgb[2] = (byte) (color & 0xFF);
        return rgb;
    }

    /**
     * 从byte数组指定位置获取32位整数
     * @param p - int 数据指针
     * @param bytes - byte[] 数据来源
     * @return int 32位整数
     */
    private static int readInt32(int p, byte[] bytes) {
        // Big-endian: bytes 00 00 01 0C give 268.
        return ((bytes[p] & 0xFF) << 24) |
               ((bytes[p + 1] & 0xFF) << 16) |
               ((bytes[p + 2] & 0xFF) << 8) |
               (bytes[p + 3] & 0xFF);
    }

    public static int readInt24(int p, byte[] bytes) {
        return ((bytes[p] & 0xFF) << 16) |
               ((bytes[p + 1] & 0xFF) << 8) |
               (bytes[p + 2] & 0xFF);
    }
    
    /**
     * 替换PLTE块
     * @param chunk_length - int PLTE块长度
     * @param p - int PLTE块索引指针
     * @param formatChunk - byte[] PNG文件字节数组
     * @return byte[] 重新构造之后的PNG文件字节数组
     */
    private static byte[] patchChunk(int chunk_length, int p, byte[] formatChunk) {
        // PLTE块的类型和数据
        byte[] chunk_crc = new byte[chunk_length + 4];
        // 复制原有的PLTE块(不含长度字段)
        System.arraycopy(formatChunk, p + 4, chunk_crc, 0, chunk_crc.length);
        // 重新计算crc32
        chunk_crc = Cipher.transform(chunk_crc, chunk_crc.length);
        // 替换原有的PLTE块crc32校验
        System.arraycopy(chunk_crc, 0, formatChunk, p + 8 + chunk_length,
                         chunk_crc.length);
        // The PNG chunk check covers type and data but not the length field. It is therefore taken
        // over chunk_length + 4 bytes starting at p + 4 and written just after the data.
        return formatChunk;
    }
}
