/*
 * Packages a font file either as a zipped theme bundle or as a direct replacement of the system
 * font file, depending on the mode passed to the constructor. `changeFont` turns the boolean
 * outcome into 2 or 3, and `change_zh_Font` chooses the path. In theme mode, `pkgTheme` renders a
 * preview and a thumbnail with the font, writes an XML descriptor and copies the font into a
 * per-font temporary folder. It then zips those four files into a .txj file and deletes the
 * folder. The `getLayout` overloads shrink the paint they are given until the text fits its line
 * limit, counting their calls in the static `layoutCount`.
 */
package com.torberio.font.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;

import com.torberio.font.R;
import com.torberio.font.socrial.ShareImageUriCreator;
import com.torberio.font.utils.CmdUtils;
import com.torberio.font.utils.Constant;
import com.torberio.font.utils.DisplayUtil;
import com.torberio.font.utils.FileUtils;
import com.torberio.font.utils.RootUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import org.apache.commons.io.IOUtils;

public class VIVO_FT2_ChangeFont {

    private Context mContext;
    /**
     * 1 selects the direct file-replacement path; any other value builds a theme package.
     */
    private int changeMod;

    /**
     * Static, so the count is shared by all instances; it is bumped on every `getLayout` call,
     * including each shrink retry.
     */
    static int layoutCount;

    /**
     * Each font gets its own subfolder under this directory; `pkgTheme` deletes that subfolder
     * after a successful zip.
     */
    public static final String TEMP_FONT_DIR = Constant.FOLDER_FONT + "tmp/vivo/";

    public int error_ = 0;

    // 用于写txj的路径
    public static final String THEMEPATH = "/sdcard/下载/i主题/字体/";
    // FuntouchOS 2.0以上用于写txj的路径
    public static final String THEMEPATH2 = "/sdcard/.dwd/c/o/m/b/b/k/t/h/e/m/e/F/";
    /**
     * Expected to be a symbolic link; `getTrueTTFPath` reads its target from `ls -l` output.
     */
    public static final String SYSTEM_FONT_LN_PATH = "/data/fonts/VivoFont.ttf";

    public VIVO_FT2_ChangeFont(Context context, int changeMod) {
        this.mContext = context;
        this.changeMod = changeMod;

    }


    private boolean isFonTouchOS_2puls() {
        String dir = THEMEPATH2;
        // A missing version folder is as disqualifying as an old version: the result needs both a
        // version above 2.0 and an existing `THEMEPATH2` directory.
        String vivo_version = RootUtils.getSystemProperty("ro.vivo.os.version");
        File customTheme = new File(dir);
        float ver = 0;
        try {
            // A non-numeric value falls back to 0, so it counts as an old version. For example,
            // "2.5" gives 2.5 and passes the check, while exactly "2.0" fails it.
            ver = Float.valueOf(vivo_version);
        } catch (NumberFormatException e) {
            ver = 0;
        }
        return ver > 2.0 && customTheme.isDirectory();
    }


    /**
     * @param fontPath 字体文件路径
     * @return 成功返回2，否则返回3
     */
    public int changeFont(String fontPath, String fontName) {
        // `fontName` matters only on the theme path; the replacement path ignores it.
        boolean result = change_zh_Font(fontPath, fontName);
        return result ? 2 : 3;
    }

    public boolean change_zh_Font(String zh_furl, String fontName) {
        // A null or empty path fails before any file or shell work starts.
        if (zh_furl == null || "".equals(zh_furl)) {
            return false;
        }

        if (changeMod != 1) {
            return theme_change_mod(zh_furl, fontName);
        } else {
            return ftlChangeMod(zh_furl);
        }

    }


    /**
     * 制作txj包形式的字体
     */
    private boolean theme_change_mod(String zh_furl, String fontName) {
        // Success is judged only by whether a .txj path came back.
        String path = pkgTheme(zh_furl, fontName);
        return path != null;
    }

    private String pkgTheme(String zh_furl, String fontName) {
        String themePath = TEMP_FONT_DIR + fontName + "/";//临时存放打包文件夹的文件夹路径
        String shortName = themePath + fontName;  //各个文件的短名称
        String textPath;  //xml路径
        String ttfPath; //字体文件路径

        String txjPath;//txj的目标路径
        // The target folder is chosen once, so the existence check and the zip below use the same
        // path.
        if (isFonTouchOS_2puls()) {
            txjPath = THEMEPATH2 + fontName + ".txj";
        } else {
            txjPath = THEMEPATH + fontName + ".txj";
        }

        //如果已经有同名主题则直接返回主题地址
        if (FileUtils.checkFile(txjPath)) {
            // An existing package with the same name is returned as is and is not rebuilt, even if
            // the font file differs.
            return txjPath;
        }

        //临时目录
        FileUtils.checkAndCreatFolder(shortName);

        //1.生成预览图
        String previewPath = shortName + "_preview.jpg";
        String previewFile = createPreviewPic(zh_furl, fontName, previewPath);
        if (previewFile == null) {
            return null;
        }


        //2.生成缩略图
        String thumbPath = shortName + "_thumb.jpg";
        String thumbFile = createThumbPic(zh_furl, fontName, thumbPath);
        if (thumbFile == null) {
            return null;
        }


        //3.生成xml
        textPath = shortName + ".xml";
        String xmlFile = createXml(fontName, textPath);
        if (xmlFile == null) {
            return null;
        }


        //4.拷贝ttf文件
        ttfPath = shortName + ".ttf";

        try {
            FileUtils.copyFile(zh_furl, ttfPath);
        } catch (Exception e) {
            return null;
        }


        // The copy may not throw on every failure, so the copied file is checked on disk before
        // zipping.
        if (!FileUtils.checkFile(ttfPath)) {
            return null;
        }


        //5.打包
        String zip = zipFont2txj(txjPath, previewPath, thumbPath, textPath, ttfPath);
        if (zip == null) {
            return null;
        }


        //6.删除临时文件
        File tempDir = new File(themePath);
        // Reached only after a successful zip.
        FileUtils.deleteFile2(tempDir);

        return txjPath;
    }


    /**
     * 生成预览图
     *
     * @param zh_furl  字体路径
     * @param fontName 字体名字
     * @return 生成结果的文件路径，null表示失败
     */
    private String createPreviewPic(String zh_furl, String fontName, String path) {
        //制作预览图
        int dw = DisplayUtil.getDW(mContext);
        int dh = DisplayUtil.getDH(mContext);

        // Screens wider than 720 pixels are drawn at a fixed 720×1280, whatever their height.
        int px = dw, py = dh;  //像素数
        if (dw > 720) {
            px = 720;
            py = 1280;

        }
        // 48 dp in pixels is the margin unit. At density 3 it is 144, so with px=720 the line
        // length is 720-288=432 and, with py=1280, line2Y=640+288=928.
        int mPric = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, mContext.getResources().getDisplayMetrics());
        int mLineLengh = px - 2 * mPric; //线长度

        int line2Y = py / 2 + 2 * mPric;   //第2行分割线y

        Bitmap bitmap = Bitmap.createBitmap(px, py, Bitmap.Config.RGB_565);

        try {
            //直接绘制时使用的画笔
            Paint paint = new Paint();
            paint.setTextSize(40);
            paint.setStrokeWidth(8);
            paint.setAntiAlias(true);

            //画分割线和TextView的时候使用的画笔
            TextPaint txtTextPaint = new TextPaint();

            Canvas canvas = new Canvas(bitmap);

            //背景颜色
            canvas.drawColor(0xffededed);

            //桌面左上角内容
            Bitmap logo = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher), 120, 120, true);
            canvas.drawBitmap(logo, mPric, 60, paint);//logo
            canvas.drawText(fontName, 265, 150, paint); //应用名
            // `txtTextPaint` still has its default settings here; its size and typeface are set
            // only later.
            canvas.drawLine(mPric, 185, mPric + mLineLengh, 185, txtTextPaint);//第一条分割线

            paint.setTextSize(30);
            canvas.drawText("中文", 130, 260, paint);

            canvas.drawLine(mPric, line2Y, mPric + mLineLengh, line2Y, txtTextPaint);//第2条分割线
            canvas.drawText("英文", 130, line2Y + 55, paint);


            txtTextPaint.setTextSize(300);
            try {
                // If the font cannot be loaded, the text is drawn in the default typeface instead
                // of failing.
                Typeface tf = Typeface.createFromFile(zh_furl);
                txtTextPaint.setTypeface(tf);
            } catch (Exception e) {
            }
            // The width passed in is the line length minus two more margins (432-288=144 in the
            // example). The text must fit in 2 lines, so size 300 is cut down in steps of 10.
            StaticLayout sLayout = getLayout(txtTextPaint, "字体管家", mLineLengh - 2 * mPric, 2, Layout.Alignment.ALIGN_CENTER);

            int x = (px - sLayout.getWidth()) / 2;
            canvas.translate(x, 280);
            sLayout.draw(canvas);


            txtTextPaint.setTextSize(80);
            sLayout = getLayout(txtTextPaint, "每天都有新字体", mLineLengh - 2 * mPric, 1, Layout.Alignment.ALIGN_CENTER);

            // Canvas translations add up, so each block first undoes the previous offset before
            // moving to its own.
            canvas.translate(-x, -280);
            x = (px - sLayout.getWidth()) / 2;
            int y = py / 2 + mPric;
            canvas.translate(x, y);
            sLayout.draw(canvas);


            txtTextPaint.setTextSize(100);
            sLayout = getLayout(txtTextPaint, "ABCDEFGHIJKLMNOP", mLineLengh, 1, Layout.Alignment.ALIGN_CENTER);

            canvas.translate(-x, -y);
            x = (px - sLayout.getWidth()) / 2;
            y = line2Y + mPric;
            canvas.translate(x, y);
            sLayout.draw(canvas);

            txtTextPaint.setTextSize(60);
            sLayout = getLayout(txtTextPaint, "1234567890?!~>({", mLineLengh, 1, Layout.Alignment.ALIGN_NORMAL);

            canvas.translate(-x, -y);
            x = (px - sLayout.getWidth()) / 2;
            // Here y still holds line2Y + mPric. In the example that is 928+144=1072, which is not
            // above 1280, so the digits row moves to 928+288=1216.
            y = y > py ? (py - mPric) : (line2Y + 2 * mPric); //离底部间隔下边框余量至少为mPric，如果第五行字和底部有重合，直接靠底对齐
            canvas.translate(x, y);
            sLayout.draw(canvas);


            // Success is confirmed by the file existing afterwards, not by the save call.
            ShareImageUriCreator.saveBitmap(path, bitmap);
            if (FileUtils.checkFile(path)) {
                return path;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * 生成缩略图
     *
     * @param zh_furl  字体路径
     * @param fontName 字体名字
     * @return 生成结果的文件路径，null表示失败
     */
    private String createThumbPic(String zh_furl, String fontName, String path) {
        int width = 334;
        int height = 590;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try {
            //直接绘制时使用的画笔
            Paint paint = new Paint();
            paint.setAntiAlias(true);

            //画分割线和TextView的时候使用的画笔
            TextPaint txtTextPaint = new TextPaint();
            txtTextPaint.setAntiAlias(true);

            Canvas canvas = new Canvas(bitmap);

            //背景颜色
            canvas.drawColor(0xffededed);

            //右下角vivo logo
            Bitmap logo = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.vivo_pre_logo);
            // Places the logo with its right edge 45 pixels from the right and its bottom 15
            // pixels from the bottom.
            canvas.drawBitmap(logo, width - logo.getWidth() - 45, height - logo.getHeight() - 15, paint);

            //右下角“字体管家”
            txtTextPaint.setTextSize(30);

            // At text size 30, a 30-pixel layout width forces the text to wrap, so the characters
            // stack in a narrow column.
            StaticLayout sLayout = new StaticLayout("字体管家", txtTextPaint, 30, Layout.Alignment.ALIGN_NORMAL, 1, 0, true);//文字自动换行以及显示
            int x = width - 45 - logo.getWidth();
            // Centres that column horizontally over the logo.
            x += (logo.getWidth() - sLayout.getWidth()) / 2;
            // Puts the column above the logo with a 20-pixel gap.
            int y = height - sLayout.getHeight() - logo.getHeight() - 20;
            canvas.translate(x, y);
            sLayout.draw(canvas);

            //右下角“一字一世界...”
            txtTextPaint.setTextSize(18);
            sLayout = new StaticLayout("一字一世界", txtTextPaint, 20, Layout.Alignment.ALIGN_NORMAL, 1.5f, 0, true);//文字自动换行以及显示
            canvas.translate(-x, -y);
            x = 294;
            canvas.translate(x, y);
            sLayout.draw(canvas);

            //中文名称
            canvas.translate(-x, -y);
            txtTextPaint.setTextSize(70);
            try {
                Typeface tf = Typeface.createFromFile(zh_furl);
                txtTextPaint.setTypeface(tf);
            } catch (Exception e) {
            }
            paint.setTextAlign(Paint.Align.CENTER);
            // Left-aligned, up to 2 lines within 294 pixels; size 70 shrinks by 10 down to a floor
            // of 20.
            sLayout = getLayout(txtTextPaint, fontName, 294);

            layoutCount = 0;
            x = 20;
            // Bottom-aligns the name at y=295, whether it fits in one line or two.
            y = 295 - sLayout.getHeight();
            canvas.translate(x, y);
            sLayout.draw(canvas);

            ShareImageUriCreator.saveBitmap(path, bitmap);
            if (FileUtils.checkFile(path)) {
                return path;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Recursive: while the text needs more than `maxLine` lines and the size is above 20, the size
     * drops by 10 and the layout is rebuilt. From 300 the smallest size is 20, so there are at
     * most 29 calls. The shrunken size stays on `paint`, which is why callers set the size again
     * before each use.
     */
    private StaticLayout getLayout(TextPaint paint, String name, int maxWidth, int maxLine, Layout.Alignment alignment) {
        layoutCount++;
        float textSize = paint.getTextSize();
        StaticLayout sLayout = new StaticLayout(name, paint, maxWidth, alignment, 1f, 0f, true);//文字自动换行以及显示
        // At size 20 or below the layout is returned even if it still has too many lines.
        if (sLayout.getLineCount() > maxLine && textSize > 20) {
            paint.setTextSize(textSize - 10);
            // The retry keeps the requested alignment.
            sLayout = getLayout(paint, name, maxWidth, maxLine, alignment);
        }

        return sLayout;
    }

    private StaticLayout getLayout(TextPaint paint, String name, int maxWidth, int maxLine) {
        return getLayout(paint, name, maxWidth, maxLine, Layout.Alignment.ALIGN_NORMAL);
    }

    //左对齐
    private StaticLayout getLayout(TextPaint paint, String name, int maxWidth) {
        // Defaults to at most 2 lines, left-aligned.
        return getLayout(paint, name, maxWidth, 2, Layout.Alignment.ALIGN_NORMAL);
    }


    /**
     * 生成布局XML
     *
     * @param fontName  字体名字
     * @param xmlSFPath xml文件短名称
     * @return 生成结果的文件路径，null表示失败
     */
    private String createXml(String fontName, String xmlSFPath) {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<bbkfont><name>%s</name><author>字体管家</author>"
                + "<file>%s.ttf</file><id>%s</id></bbkfont>";

        // The cast keeps only the low 32 bits of the clock, so the id is a millisecond-based
        // number, not a full timestamp.
        String id = Math.abs((int) System.currentTimeMillis()) + "";
        xml = String.format(xml, TextUtils.htmlEncode(fontName), TextUtils.htmlEncode(fontName), id);

        FileUtils.saveStringFile(xml, xmlSFPath);

        if (FileUtils.checkFile(xmlSFPath)) {
            return xmlSFPath;
        }

        return null;
    }

    private String zipFont2txj(String txjPath, String... zipFilePath) {

        try {
            // Any zip failure is swallowed and reported as null.
            FileUtils.zipFiles(txjPath, zipFilePath);
            return txjPath;
        } catch (Exception e) {
        }

        return null;
    }


    /**
     * 通过替换vivofont修改系统字体
     */
    private boolean ftlChangeMod(String zh_furl) {
        // `canFTLMode` returns false, so this method returns false before any command runs.
        if (!canFTLMode()) {
            return false;
        }
        String targetPath = getTrueTTFPath();

        try {
            //清除所有的*.tmp
            resultExeCmd("rm *.tmp");

            //复制字体
            String tempFont = targetPath + ".tmp";
            String cp = "cp " + zh_furl + " " + tempFont;
            String mv = "mv " + tempFont + " " + targetPath;
            resultExeCmd(cp);
            resultExeCmd(mv);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    public static boolean canFTLMode() {
        // Hard-coded result; no state or device check is made.
        return false;
    }

    public boolean remove(String fontLN) {
        // Runs `rm -r` on the given path and returns true whatever the command's outcome.
        CmdUtils.executeCmd("rm -r " + fontLN);

        return true;
    }


    /**
     * 获取真实的ttf文件路径
     */
    private static String getTrueTTFPath() {
        String sourcePath = SYSTEM_FONT_LN_PATH;
        String reLS = resultExeCmd("ls -l " + sourcePath);
        // For a link, `ls -l` prints "name -> target", so the text after the arrow is the target
        // path. For example, "... VivoFont.ttf -> /a/b.ttf" gives "/a/b.ttf".
        String[] ll = reLS.split("->");
        return ll[1].trim();
    }

    /**
     * 执行命令行并返回输出
     */
    public static String resultExeCmd(String cmd) {
        StringBuilder result = new StringBuilder();
        String line;
        Runtime runtime = Runtime.getRuntime();

        if (runtime == null) {
            System.err.println("Create runtime false!");
        }
        PrintWriter pw = null;
        BufferedReader bfReader = null;
        try {
            if (runtime != null) {
                // The command is handed straight to `Runtime.exec`, not to a shell.
                Process process = runtime.exec(cmd);

                bfReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

                pw = new PrintWriter(new OutputStreamWriter(process.getOutputStream()));

                // Reads standard output to the end, one line at a time, adding "\n" after each
                // line. Error output is not read.
                while ((line = bfReader.readLine()) != null) {
                    result.append(line).append("\n");
                }

                process.destroy();
            }
        } catch (IOException e) {
            // On an I/O error, whatever output was gathered so far is returned, possibly an empty
            // string.
            e.printStackTrace();
        } finally {
            // Both streams are closed even when starting the process or reading fails;
            // `closeQuietly` accepts the null left when the process never started.
            IOUtils.closeQuietly(bfReader);
            IOUtils.closeQuietly(pw);
        }

        return result.toString();
    }
}
