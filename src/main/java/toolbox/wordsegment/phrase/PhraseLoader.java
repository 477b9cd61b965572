/*
 * Reads a phrase list from a text file in the caller's encoding and hands each accepted line to a
 * callback. Each line goes through one fixed sequence: empty lines and lines starting with '#' are
 * skipped, and the rest are split on tabs into a phrase and an optional info field. The info field
 * goes to the IParser, and a non-null result is passed with the phrase to OnLoad. Every problem is
 * written to the error stream when one is given. The boolean result tells whether the whole file
 * loaded without a rejected line or an I/O failure.
 */
package toolbox.wordsegment.phrase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

/**
 * 词组加载器, 用来加载文本格式的词组中的词组信息.<br>
 *
 * <p>文本格式的字符编码由调用者指定, 每一行是一个词组, 格式: PHRASE + \t + PHRASE_INFO, 其中前面部分是必须的, 后面部分是可选的.</p>
 *
 * <p>词组不能长度为0.</p>
 *
 * <p>以"#"开头的行为注释.</p>
 */
public class PhraseLoader
{
    /**
     * 加载事件, 用来通知加载到一个新词组
     */
    public interface OnLoad
    {
        /**
         * 加载了一个新词组
         *
         * @param phrase
         *        加载的词组
         * @param info
         *        词组信息
         * @param errStream
         *        错误信息输出流
         */
        void load(String phrase, PhraseInfo info, PrintStream errStream);
    }

    /**
     * 从文本格式文件中加载词组
     *
     * @param file
     *        要加载的文本中
     * @param encoding
     *        文本的字符编码格式
     * @param iParser
     *        用来对词组中指定的信息进行解析, 不能为null
     * @param onLoad
     *        用来处理加载的新词组, 不能为null
     * @param errStream
     *        加载中的错误信息输出流
     * @return 全部加载成功时返回true, 否则返回false
     */
    public boolean load(File file, String encoding, PhraseInfo.IParser iParser,
        OnLoad onLoad, PrintStream errStream)
    {
        @SuppressWarnings("resource")
        BufferedReader in = null;
        try
        {
            // An unsupported encoding fails here, before the file is opened and left open.
            "".getBytes(encoding);
            in =
                new BufferedReader(new InputStreamReader(new FileInputStream(
                    file), encoding));
        }
        catch (IOException e)
        {
            if (errStream != null)
            {
                errStream.println("#PhraseLoader load() --- ERROR: cannot open file!");
                errStream.println("#PhraseLoader load() --- EXCEPTION INFO:");
                e.printStackTrace(errStream);
                errStream.println("#PhraseLoader load() --- FAILED!");
            }
            return false;
        }

        // loaded counts lines passed to onLoad, including any that the callback then declines to
        // store.
        int loaded = 0; // 以加载的词数
        boolean isOk = true; // 是否全部加载成功
        try
        {
            String line = null; // 当前行文本
            // A bad line sets isOk but does not stop reading, so every line is still processed and
            // each error is listed.
            while ((line = in.readLine()) != null)
            {
                // 文本为空和注释的文本行
                if (line.length() == 0 || line.charAt(0) == '#')
                {
                    continue;
                }

                // 解析词组和信息
                String info_s = null;
                // String.split drops trailing empty strings, so "abc\t" yields one item and is
                // read as a phrase without info, while "abc\t\tx" yields three items and is
                // rejected.
                String[] items = line.split("\t");
                // A line of tabs alone splits into no items and counts as an empty phrase.
                String phrase = items.length > 0 ? items[0] : "";
                // A line starting with a tab, such as "\tinfo", gives an empty first item and is
                // rejected here.
                if (phrase.length() == 0)
                {
                    if (errStream != null)
                    {
                        errStream.println("#PhraseLoader load() --- ERROR: empty phrase in line \""
                            + line + "\"");
                    }
                    isOk = false;
                    continue;
                }
                // With a single item info_s stays null, and the parser decides what a missing info
                // field means.
                if (items.length == 2)
                {
                    info_s = items[1];
                }
                else if (items.length > 2)
                {
                    if (errStream != null)
                    {
                        errStream.println("#PhraseLoader load() --- ERROR: invalid format in line \""
                            + line + "\"");
                    }
                    isOk = false;
                    continue;
                }

                // 解析词组的信息
                PhraseInfo info = iParser.parse(info_s);
                // A null from the parser marks the info field as invalid, and the phrase is
                // skipped without reaching onLoad.
                if (info == null)
                {
                    if (errStream != null)
                    {
                        errStream.println("#PhraseLoader load() --- ERROR: invalid phrase info in line \""
                            + line + "\"");
                    }
                    isOk = false;
                    continue;
                }

                // 得到一个新词组
                onLoad.load(phrase, info, errStream);
                loaded += 1;
            }
        }
        catch (IOException e)
        {
            if (errStream != null)
            {
                errStream.println("#PhraseLoader load() --- ERROR: cannot read file!");
                errStream.println("#PhraseLoader load() --- EXCEPTION INFO:");
                e.printStackTrace(errStream);
                errStream.println("#PhraseLoader load() --- FAILED!");
            }
            // A read error abandons the rest of the file; the finally block still closes the
            // reader before the method returns.
            return false;
        }
        finally
        {
            try
            {
                // in is non-null here because a failed open has already returned.
                in.close();
            }
            catch (IOException e)
            {
                if (errStream != null)
                {
                    errStream.println("#PhraseLoader load() --- ERROR: cannot close file!");
                    errStream.println("#PhraseLoader load() --- EXCEPTION INFO:");
                    e.printStackTrace(errStream);
                    errStream.println("#PhraseLoader load() --- FAILED!");
                }
                return false;
            }
        }
        // The summary is reached only when no read or close failure returned earlier.
        if (errStream != null)
        {
            if (isOk)
            {
                errStream.println("#PhraseLoader load() --- FINISHED! loaded "
                    + loaded + " lines!");
            }
            else
            {
                errStream.println("#PhraseLoader load() --- FAILED!");
            }
        }
        // True only when every non-comment line had a non-empty phrase, at most one tab-separated
        // info field, and info that the parser accepted.
        return isOk;
    }
}
