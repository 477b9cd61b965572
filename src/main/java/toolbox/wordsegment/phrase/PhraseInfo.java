package toolbox.wordsegment.phrase;

/**
 * 词组信息, 用户可以继承这个类来包含自己需要的信息
 */
public abstract class PhraseInfo
{
    /**
     * 字符串解析器, 用来解析文本中指定的字符串词组信息
     */
    public interface IParser
    {
        /**
         * 解析一个文本中指定的词组信息
         *
         * @param text
         *        需要解析的文本, 可以为null
         * @return 返回解析出的信息
         */
        PhraseInfo parse(String text);
    }
}
