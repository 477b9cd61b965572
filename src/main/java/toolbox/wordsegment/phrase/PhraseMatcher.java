/*
 * Stores phrases in a trie and finds the phrases that start at a given position in a char array, a
 * run of text terms or an array of strings. The trie's first level is a table indexed directly by
 * char value, and deeper levels keep their children sorted by char for binary search. Phrases come
 * in through add, or through load, which feeds PhraseLoader with an inner callback that adds each
 * line. Matching reports each hit through an OnMatch callback with a buffer holding the phrase
 * chars. MatchMode chooses whether the shortest phrase, the longest phrase or every phrase at a
 * position is reported, and matchAll applies full matching at every position.
 */
package toolbox.wordsegment.phrase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Date;
import java.util.HashMap;

import toolbox.wordsegment.TextTermInfo;

/**
 * 基于Trie和字符串词组匹配器, 可以通过用户继承 PhraseInfo 来实现词组的信息记录<br>
 * 适合于较大量词组的快速检索. 采用Trie结构则可以在查询词组的同时快速的查询前缀.<br>
 */
public class PhraseMatcher
{
    /**
     * 匹配模式
     */
    public static final class MatchMode
    {
        /**
         * 最大化匹配
         */
        public static final MatchMode MAXIMUM_MATCH = new MatchMode("max");

        /**
         * 最小化匹配
         */
        public static final MatchMode MINIMUM_MATCH = new MatchMode("min");

        /**
         * 全部匹配
         */
        public static final MatchMode FULL_MATCH = new MatchMode("full");

        /**
         * 用来保存名字到实例 MatchMode 之间的映射
         */
        private static HashMap<String, MatchMode> map;

        /**
         * 模式名字
         */
        private String name = null;

        /**
         * @param name
         *        模式名字
         */
        private MatchMode(String name)
        {
            if (name == null)
            {
                throw new NullPointerException("name");
            }
            this.name = name;
            // The map is created here and not at its declaration because the three constants are
            // built before it in textual order; the field has no initializer, so the map filled by
            // their constructors is not reset afterwards.
            if (map == null)
            {
                map = new HashMap<String, MatchMode>();
            }
            map.put(name, this);
        }

        /**
         * @param name
         *        模式名字
         * @return 该名字对应的模式
         * @exception IllegalArgumentException
         *            不认识的模式名字
         */
        public static final MatchMode forName(String name)
        {
            // Lookup ignores case, so "MAX" becomes "max" and yields MAXIMUM_MATCH; a null name
            // throws NullPointerException from toLowerCase, and an unknown name throws
            // IllegalArgumentException.
            MatchMode mode = map.get(name.toLowerCase());
            if (mode == null)
            {
                throw new IllegalArgumentException();
            }
            return mode;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public final boolean equals(Object obj)
        {
            // Identity comparison suffices because the private constructor limits the instances to
            // the three constants.
            return this == obj;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Object#hashCode()
         */
        @Override
        public final int hashCode()
        {
            // Identity hash stays consistent with the identity equals above.
            return super.hashCode();
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Object#toString()
         */
        @Override
        public final String toString()
        {
            return name;
        }
    }

    /**
     * 字符串中匹配的每个词组的信息通知事件接口
     */
    public interface OnMatch
    {
        /**
         * 通知匹配到的一个词组
         *
         * @param buf
         *        发现词组的临时字符缓冲
         * @param endPos
         *        接收回调的结束位置(实际结束位置是 endPos-1)
         * @param info
         *        匹配到的词组信息
         */
        void match(char[] buf, int endPos, PhraseInfo info);
    }

    /**
     * Trie最大长度
     */
    public static final int MAX_PHRASE_LENGTH = 12;

    /**
     * 字符index, 用来快速定位第一个字符
     */
    private TrieNode[] index = new TrieNode[Character.MAX_VALUE + 1];

    /**
     * 清空已加载的词
     */
    public void clear()
    {
        // Dropping each root node releases its whole subtree, while the table keeps one slot per
        // char value.
        for (int i = 0; i < index.length; i++)
        {
            index[i] = null;
        }
    }

    /**
     * 添加一个新词
     *
     * @param phrase
     *        词
     * @param info
     *        词的信息
     * @return 加入成功返回true, 加入失败(或已经存在)返回false
     */
    public boolean add(String phrase, PhraseInfo info)
    {
        // 检查词组的长度, 如果为空或者已经超过最大长度的话就返回false
        char[] chars = phrase.toCharArray();
        // Rejecting phrases longer than MAX_PHRASE_LENGTH keeps the trie depth within the buffers
        // of that size that matchAt fills.
        if (chars.length == 0 || chars.length > MAX_PHRASE_LENGTH)
        {
            return false;
        }

        // 保存到指定位置的Trie中
        int pos = chars[0];
        // The first char selects a root slot directly, so only the remaining chars go through
        // sorted child arrays; a root is created the first time its char is seen.
        if (index[pos] == null)
        {
            index[pos] = new TrieNode(chars[0]);
        }
        // The walk starts at offset 1 because the root already holds chars[0]; it returns false
        // when the phrase already has info, so a duplicate keeps its first info.
        return index[pos].add(chars, 1, info);
    }

    /**
     * 判定词组是否已经存在
     *
     * @param phrase
     *        给定的词组, 不能为null
     * @return 存在则返回true, 不存在则返回false
     */
    public boolean contains(String phrase)
    {
        return find(phrase) != null;
    }

    /**
     * 查询一个词组的信息
     *
     * @param phrase
     *        给定的词组, 不能为null
     * @return 词组信息, 没有则返回null
     */
    public PhraseInfo find(String phrase)
    {
        // 检查词组
        char[] chars = phrase.toCharArray();
        final int limit = chars.length;
        // An empty phrase has no root slot and is never stored, since add rejects it.
        if (limit == 0)
        {
            return null;
        }

        // 检查最外层的索引
        TrieNode node = index[chars[0]];
        if (node == null)
        {
            return null;
        }

        // 开始一层层查询Trie
        int cp = 1;
        // Each step descends one level, so leaving the loop means every char was consumed. A node
        // that is only a prefix of longer phrases has null info, so find("ab") returns null when
        // only "abc" was added.
        while (cp < limit)
        {
            if (node.subNodes == null)
            {
                return null;
            }
            int pos = node.find(chars[cp++]);
            if (pos < 0)
            {
                return null;
            }
            node = node.subNodes[pos];
            if (node == null)
            {
                return null;
            }
        }

        // 返回
        return node.info;
    }

    /**
     * 在指定的缓存的指定位置开始找词组
     *
     * @param chars
     *        缓存字符, 不能为null
     * @param startPos
     *        开始位置
     * @param mode
     *        匹配模式
     * @param onMatch
     *        用来记录匹配到的词组信息, 不能为null
     * @return 找到词组时返回true, 否则返回false
     */
    public boolean matchAt(char[] chars, int startPos, MatchMode mode,
        OnMatch onMatch)
    {
        // 空缓存字符或者起始位置超过长度, 则不进行查找
        final int limit = chars.length;
        // Past the end there is no first char to index the root table with.
        if (startPos >= limit)
        {
            return false;
        }

        // 检查最外层的索引
        TrieNode node = index[chars[startPos]];
        if (node == null)
        {
            return false;
        }

        // 词临时字符缓冲
        char[] buf = new char[MAX_PHRASE_LENGTH];
        int cp = 0;
        // buf collects the matched chars from slot 0, and cp is both the next write slot and the
        // length so far; startPos advances with it through the input.
        buf[cp++] = chars[startPos++];

        // 一直到最后仍然需要的最大匹配长度
        boolean isMatched = false; // 匹配标记
        // Zero means no phrase has been seen yet in maximum mode, since every stored phrase has at
        // least one char.
        int maxMatchNeeded = 0; // 记录最大匹配长度的终点
        PhraseInfo maxMatchInfo = null; // 最大匹配中的信息

        // 最多导入最大词组长度
        for (;;)
        {
            // 保存一次结果
            if (node.info != null)
            {
                // 如果匹配最小模式
                if (mode == MatchMode.MINIMUM_MATCH)
                {
                    // Minimum mode stops at the shortest phrase, which is the first node with info
                    // met on the way down.
                    onMatch.match(buf, cp, node.info);
                    return true;
                }
                // 全部模式直接回调
                if (mode == MatchMode.FULL_MATCH)
                {
                    // Full mode reports every phrase along the path, shortest first, and keeps
                    // descending.
                    onMatch.match(buf, cp, node.info);
                }
                // 最大模式仅节点最大匹配
                else
                {
                    // Maximum mode overwrites the candidate each time a longer phrase ends, so
                    // only the deepest one survives the loop.
                    maxMatchNeeded = cp;
                    maxMatchInfo = node.info;
                }
                isMatched = true;
            }

            // 如果已经超过结束位置或者已经到了最底层就结束
            if (startPos >= limit || node.subNodes == null)
            {
                // The walk ends when input runs out or the node has no children; the depth bound
                // from add keeps cp within buf.
                break;
            }

            // 导入下一个字符
            int pos = node.find(chars[startPos]);
            // A char absent from the sorted children ends the walk; find's negative insertion
            // point is not needed here.
            if (pos < 0)
            {
                break;
            }
            node = node.subNodes[pos];
            buf[cp++] = chars[startPos++];
        }

        // 最大模式
        if (maxMatchNeeded != 0)
        {
            // With phrases "ab" and "abc" and input "abcd" from 0, the walk reaches info at cp 2
            // and 3 and stops at 'd'. Full mode has reported lengths 2 and 3, minimum mode
            // returned after 2, and maximum mode reports 3 once here.
            onMatch.match(buf, maxMatchNeeded, maxMatchInfo);
        }

        // 返回, 包括最小匹配和全部匹配,都能在 isMatch 中体现
        return isMatched;
    }

    /**
     * 在指定的缓存的指定位置开始找词组
     *
     * @param terms
     *        缓存分词, 不能为nll
     * @param startPos
     *        开始位置
     * @param mode
     *        匹配模式
     * @param onMatch
     *        用来记录匹配到的词组信息, 不能为null
     * @return 找到词组时返回true, 否则返回false
     */
    public boolean matchAt(TextTermInfo[] terms, int startPos, MatchMode mode,
        OnMatch onMatch)
    {
        // 空缓存字符或者起始位置超过长度, 则不进行查找
        if (startPos >= terms.length || terms[startPos].getTerm().length() == 0)
        {
            return false;
        }

        // 得到分词的起始位置和分词字符串
        TextTermInfo term = terms[startPos];
        // textStartPos tracks the text offset where the consumed terms end, so the next term can
        // be checked for adjacency.
        int textStartPos = term.getStartPos();
        char[] chars = term.getTerm().toCharArray();
        int chPos = 0;

        // 检查最外层的索引
        TrieNode node = index[chars[chPos]];
        if (node == null)
        {
            return false;
        }

        // 开始匹配, 词临时字符缓冲
        char[] buf = new char[MAX_PHRASE_LENGTH];
        int cp = 0;
        buf[cp++] = chars[chPos++];

        // 一直到最后仍然需要的最大匹配长度
        boolean isMatched = false; // 匹配标记
        int maxMatchNeeded = 0; // 记录最大匹配长度的终点
        PhraseInfo maxMatchInfo = null; // 最大匹配中的信息

        // A hit needs node info and chPos at the end of the current term, so phrases must cover
        // whole terms. Terms "a"@0 and "b"@1 match phrase "ab" once the walk crosses into the
        // second term, but "abc" is never reported against terms "ab" and "cd".
        for (;;)
        {
            // 保存一次结果, 并且说明当前字符串已经结束
            if (node.info != null && chPos == chars.length)
            {
                // 如果匹配最小模式
                if (mode == MatchMode.MINIMUM_MATCH)
                {
                    onMatch.match(buf, cp, node.info);
                    return true;
                }
                // 全部模式直接回调
                if (mode == MatchMode.FULL_MATCH)
                {
                    onMatch.match(buf, cp, node.info);
                    // isMatched is set only in full mode, so the maximum-mode branch after the
                    // loop returns true on its own.
                    isMatched = true;
                }
                // 最大模式仅节点最大匹配
                else
                {
                    maxMatchNeeded = cp;
                    maxMatchInfo = node.info;
                }
            }

            // 如果已经到了底层则挪到下一个分词
            if (chPos == chars.length)
            {
                // Adding the term length gives the offset just past it; the next term joins only
                // if it starts there, so "ab" at 0 is followed only by a term at 2.
                textStartPos += chars.length;

                // 挪到下一个分词
                startPos += 1;

                // 如果已经超过结束位置或者下一个分词为空则结束
                if (startPos >= terms.length || terms[startPos].getTerm().length() == 0)
                {
                    break;
                }

                // 如果下一个term没有连接起来则结束
                term = terms[startPos];
                if (textStartPos != term.getStartPos())
                {
                    break;
                }
                chars = term.getTerm().toCharArray();

                // 重设位置
                chPos = 0;
            }

            // 如果已经没有字可以导入就结束了
            if (node.subNodes == null)
            {
                break;
            }
            // chPos is in range here, because either chars remain in the current term or a
            // non-empty next term was just loaded.
            int pos = node.find(chars[chPos]);
            if (pos < 0)
            {
                break;
            }

            // 导入下一个字符
            node = node.subNodes[pos];
            buf[cp++] = chars[chPos++];
        }

        // 最大模式
        if (maxMatchNeeded != 0)
        {
            // Reporting only the deepest candidate means that shorter phrases on the same path are
            // not reported in this mode.
            onMatch.match(buf, maxMatchNeeded, maxMatchInfo);
            return true;
        }

        // 返回, 包括最小匹配和全部匹配,都能在 isMatch 中体现
        return isMatched;
    }

    /**
     * 在指定的缓存的指定位置开始找词组
     *
     * @param terms
     *        缓存分词, 不能为nll
     * @param startPos
     *        开始位置
     * @param mode
     *        匹配模式
     * @param onMatch
     *        用来记录匹配到的词组信息, 不能为null
     * @return 找到词组时返回true, 否则返回false
     */
    public boolean matchAt(String[] terms, int startPos, MatchMode mode,
        OnMatch onMatch)
    {
        // 空缓存字符或者起始位置超过长度, 则不进行查找
        if (startPos >= terms.length || terms[startPos].length() == 0)
        {
            return false;
        }

        // 得到分词字符串
        char[] chars = terms[startPos].toCharArray();
        int chPos = 0;

        // 检查最外层的索引
        TrieNode node = index[chars[chPos]];
        if (node == null)
        {
            return false;
        }

        // 开始匹配, 词临时字符缓冲
        char[] buf = new char[MAX_PHRASE_LENGTH];
        int cp = 0;
        buf[cp++] = chars[chPos++];

        // 一直到最后仍然需要的最大匹配长度
        boolean isMatched = false; // 匹配标记
        int maxMatchNeeded = 0; // 记录最大匹配长度的终点
        PhraseInfo maxMatchInfo = null; // 最大匹配中的信息

        // This works like the TextTermInfo version without the offset check: consecutive non-empty
        // strings are treated as adjacent, and a phrase must still end at a string boundary.
        for (;;)
        {
            // 保存一次结果, 并且说明当前字符串已经结束
            if (node.info != null && chPos == chars.length)
            {
                // 如果匹配最小模式
                if (mode == MatchMode.MINIMUM_MATCH)
                {
                    onMatch.match(buf, cp, node.info);
                    return true;
                }
                // 全部模式直接回调
                if (mode == MatchMode.FULL_MATCH)
                {
                    onMatch.match(buf, cp, node.info);
                    isMatched = true;
                }
                // 最大模式仅节点最大匹配
                else
                {
                    maxMatchNeeded = cp;
                    maxMatchInfo = node.info;
                }
            }

            // 如果已经到了底层则挪到下一个分词
            if (chPos == chars.length)
            {
                // 挪到下一个分词
                startPos += 1;

                // 如果已经超过结束位置或者下一个分词为空则结束
                if (startPos >= terms.length || terms[startPos].length() == 0)
                {
                    // An empty string acts as a separator that no phrase can span.
                    break;
                }

                // 重设位置
                chars = terms[startPos].toCharArray();
                chPos = 0;
            }

            // 如果已经没有字可以导入就结束了
            if (node.subNodes == null)
            {
                break;
            }
            int pos = node.find(chars[chPos]);
            if (pos < 0)
            {
                break;
            }

            // 导入下一个字符
            node = node.subNodes[pos];
            buf[cp++] = chars[chPos++];
        }

        // 最大模式
        if (maxMatchNeeded != 0)
        {
            onMatch.match(buf, maxMatchNeeded, maxMatchInfo);
            return true;
        }

        // 返回, 包括最小匹配和全部匹配,都能在 isMatch 中体现
        return isMatched;
    }

    /**
     * 将字符串中所有符合的词组找出来
     *
     * @param string
     *        给定的字符串, 不能为null
     * @param onMatch
     *        用来记录匹配到的词组信息, 不能为null
     * @return 找到词组时返回true, 否则返回false
     */
    public boolean matchAll(String string, OnMatch onMatch)
    {
        // 找字符串中所有的符合的词组
        boolean isMatched = false;
        char[] chars = string.toCharArray();
        // Each start position is tried in full mode, so overlapping and nested phrases are all
        // reported; for "abc" with phrases "ab" and "bc", the hits come from positions 0 and 1.
        for (int i = 0; i < chars.length; ++i)
        {
            if (matchAt(chars, i, MatchMode.FULL_MATCH, onMatch))
            {
                isMatched = true;
            }
        }
        return isMatched;
    }

    /**
     * 将字符串中所有符合的词组找出来
     *
     * @param terms
     *        给定的分词, 不能为null
     * @param onMatch
     *        用来记录匹配到的词组信息, 不能为null
     * @return 找到词组时返回true, 否则返回false
     */
    public boolean matchAll(TextTermInfo[] terms, OnMatch onMatch)
    {
        // 找字符串中所有的符合的词组
        boolean isMatched = false;
        // Starting at each term lets a phrase begin at any term, with matchAt joining the
        // following adjacent terms as needed.
        for (int i = 0; i < terms.length; ++i)
        {
            if (matchAt(terms, i, MatchMode.FULL_MATCH, onMatch))
            {
                isMatched = true;
            }
        }
        return isMatched;
    }

    /**
     * 将字符串中所有符合的词组找出来
     *
     * @param terms
     *        给定的分词, 不能为null
     * @param onMatch
     *        用来记录匹配到的词组信息, 不能为null
     * @return 找到词组时返回true, 否则返回false
     */
    public boolean matchAll(String[] terms, OnMatch onMatch)
    {
        // 找字符串中所有的符合的词组
        boolean isMatched = false;
        for (int i = 0; i < terms.length; ++i)
        {
            if (matchAt(terms, i, MatchMode.FULL_MATCH, onMatch))
            {
                isMatched = true;
            }
        }
        return isMatched;
    }

    /**
     * 默认的用来装载词组和信息的空信息
     */
    public static class EmptyPhraseInfo extends PhraseInfo
        implements
            PhraseInfo.IParser
    {
        /**
         * 仅有的空信息
         */
        public static final EmptyPhraseInfo ONLY_EMPTY_INFO =
            new EmptyPhraseInfo();

        /**
         * 私有构造器
         */
        private EmptyPhraseInfo()
        {
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * toolbox.wordsegment.phrase.PhraseInfo.IParser#parse(java.lang.String)
         */
        @Override
        public PhraseInfo parse(String text)
        {
            // Any text, including null for a line with no info column, yields the same shared
            // instance, so loading with this parser never rejects a line for its info.
            return ONLY_EMPTY_INFO;
        }
    }

    /**
     * Trie节点<br>
     * <p>
     * 注意: subNodes 按字符有序存放, 采用二分查找
     */
    private static class TrieNode
    {
        /** 第一次分配的节点子数量 */
        static final int INITIAL_SUBNODES_COUNT = 1;
        /** 子节点数组每次扩大总量的倍数 */
        static final int SUBNODES_INFLATION_RATIO = 2;

        /** 该节点保存的字符 */
        final char ch;
        /** 该节点对应的词组信息, 可以为null */
        PhraseInfo info = null;
        /** 子节点Trie数组, 可以为null */
        TrieNode[] subNodes = null;
        /** 子节点已经使用的数量 */
        int nodeUsed = 0;

        /**
         * @param ch
         *        该节点存储的字符
         */
        TrieNode(char ch)
        {
            this.ch = ch;
        }

        /**
         * 寻找对应char的TrieNode的索引.<br>
         * <p style="color:red">当subNodes的容量较大的时候, 应该考虑使用TreeMap.</p>
         *
         * @param ch
         *        子字符
         * @return 找到后返回索引位置, 未找到则返回负的插入位置-1.
         */
        int find(char ch)
        {
            // This is a binary search over the nodeUsed filled slots, which add keeps sorted by
            // ch; with no children, high starts at -1, the loop is skipped and -1 is returned.
            int low = 0;
            int high = nodeUsed - 1;
            while (low <= high)
            {
                int mid = (low + high) / 2;
                char midChar = subNodes[mid].ch;
                if (ch > midChar)
                {
                    low = mid + 1;
                }
                else if (ch < midChar)
                {
                    high = mid - 1;
                }
                else
                {
                    return mid; // 已找到
                }
            }
            // On a miss low equals high+1 and is the insertion point, encoded as -low-1 so that
            // insertion point 0 stays distinct from a hit. With children 'b' and 'd', finding 'c'
            // ends with low 1 and high 0 and returns -2.
            return (-(high + 1) - 1); // 未找到
        }

        /**
         * 加入新的一个词
         *
         * @param chars
         *        指定的词
         * @param nextPos
         *        接下来应该读入到的位置
         * @param info
         *        信息, 可以为null
         * @return 添加成功返回true, 不成功返回false
         */
        boolean add(char[] chars, int nextPos, PhraseInfo info)
        {
            // 循环添加词语的最后一个字符
            if (nextPos >= chars.length)
            {
                // The phrase ends at this node; existing info means the phrase is already stored,
                // and that info is left unchanged.
                if (this.info != null)
                {
                    return false;
                }
                this.info = info;
                return true;
            }

            // 得到下一个字符
            char ch = chars[nextPos];

            // 如果还没有子节点
            if (this.subNodes == null)
            {
                // A first child needs no search, and its array starts with one slot.
                this.subNodes = new TrieNode[INITIAL_SUBNODES_COUNT];
                this.subNodes[0] = new TrieNode(ch);
                this.nodeUsed += 1;
                return this.subNodes[0].add(chars, nextPos + 1, info);
            }

            // 查找子节点数组中的位置
            int pos = find(ch);
            if (pos >= 0)
            {
                return this.subNodes[pos].add(chars, nextPos + 1, info);
            }

            // 插入位置
            pos = -pos - 1;

            // 如果容量不足, 需要重新分配
            if (this.nodeUsed >= subNodes.length)
            {
                // 新的容量
                int size = subNodes.length * SUBNODES_INFLATION_RATIO;

                // 创建一个更大的数组
                TrieNode[] nodes = new TrieNode[size];

                // 复制到新的数组中并将插入位置空出来
                System.arraycopy(subNodes, 0, nodes, 0, pos);
                // Growth doubles the capacity (1, 2, 4, ...) and copies the two parts around the
                // gap in one pass, so no separate shift is needed.
                System.arraycopy(subNodes, pos, nodes, pos + 1, this.nodeUsed
                    - pos);
                this.subNodes = nodes;
            }

            // 保持容量够用, 那么就在数组中挪出位置
            else
            {
                // Shifting the tail right by one keeps the children sorted; the slot at nodeUsed
                // is free because capacity exceeds nodeUsed in this branch.
                System.arraycopy(subNodes, pos, subNodes, pos + 1, nodeUsed
                    - pos);
            }

            // 将新的子节点加入
            this.subNodes[pos] = new TrieNode(ch);
            this.nodeUsed += 1;
            // Recursion consumes one char per level, so the depth of the final node equals the
            // phrase length.
            return this.subNodes[pos].add(chars, nextPos + 1, info);
        }
    }

    /**
     * 处理加载的新词组事件
     */
    private PhraseLoader.OnLoad onLoad = new PhraseLoader.OnLoad()
    {
        // As an inner instance, the callback puts each loaded phrase into this matcher. Its
        // warnings do not reach PhraseLoader, so a too long or duplicate phrase still leaves the
        // load result true.
        @Override
        public void load(String phrase, PhraseInfo info, PrintStream errStream)
        {
            // 检查参数
            if (phrase == null || info == null)
            {
                // PhraseLoader passes only non-null info, since it skips lines whose parser result
                // is null.
                throw new IllegalArgumentException("null phrase or info!");
            }

            // 检查词组长度
            if (phrase.length() > MAX_PHRASE_LENGTH)
            {
                if (errStream != null)
                {
                    errStream
                        .println("#OnLoad load() --- WARNING: too long phrase \""
                            + phrase + "\"");
                }
                return;
            }

            // 加入词组
            if (!PhraseMatcher.this.add(phrase, info))
            {
                if (errStream != null)
                {
                    errStream
                        .println("#OnLoad load() --- WARNING: cannot add phrase \""
                            + phrase + "\"");
                }
            }
        }
    };

    /**
     * 从文件中加载词组
     *
     * @param toClear
     *        是否需要清除原有词组
     * @param file
     *        文件路径
     * @param encoding
     *        文件字符编码
     * @param iParser
     *        用来对词组中指定的信息进行解析, 不能为null
     * @param errStream
     *        加载错误信息输出流
     * @return 成功返回true, 失败返回false
     */
    public boolean load(boolean toClear, File file, String encoding,
        PhraseInfo.IParser iParser, PrintStream errStream)
    {
        // Without clearing, new phrases merge into the existing trie, and duplicates keep their
        // earlier info.
        if (toClear)
        {
            this.clear();
        }
        if (errStream != null)
        {
            Date now = new Date();
            errStream.println("#PhraseMatcher load() --- @TIME: "
                + now.toString());
            errStream.println("#PhraseMatcher load() --- @FILE: "
                + file.getAbsolutePath());
            errStream.println("#PhraseMatcher load() --- @ENCODING: "
                + encoding);
        }
        PhraseLoader loader = new PhraseLoader();
        // The result reflects only the file format and I/O as judged by PhraseLoader, not whether
        // every phrase was added.
        boolean isOk = loader.load(file, encoding, iParser, onLoad, errStream);
        if (errStream != null)
        {
            if (isOk)
            {
                errStream.println("#PhraseMatcher load() --- SUCCEEDED!");
            }
            else
            {
                errStream.println("#PhraseMatcher load() --- FAILED!");
            }
        }
        return isOk;
    }

    /**
     * 从文件中加载词组
     *
     * @param toClear
     *        是否需要清除原有词组
     * @param file
     *        文件路径
     * @param encoding
     *        文件字符编码
     * @param errStream
     *        加载错误信息输出流
     * @return 成功返回true, 失败返回false
     */
    public boolean load(boolean toClear, File file, String encoding,
        PrintStream errStream)
    {
        // EmptyPhraseInfo ignores the info column, so every phrase gets the same shared info.
        return this.load(toClear, file, encoding,
            EmptyPhraseInfo.ONLY_EMPTY_INFO, errStream);
    }

    /**
     * 从文件中加载词词条, 不打印加载的错误信息
     *
     * @param file
     *        文件路径
     * @param encoding
     *        文件字符编码
     * @return 成功返回true, 失败返回false
     */
    public boolean load(File file, String encoding)
    {
        // This replaces any existing phrases and prints nothing.
        return this.load(true, file, encoding, null);
    }

    /**
     * 显示命令行用法
     */
    private static void mainUsage()
    {
        System.out.println("Usage:  PhraseMatcher -p PHRASE_DICT [OPTION]... FILE");
        System.out.println("Find all phrases of dict in a text file.");
        System.out.println("Option:");
        System.out
            .println("  -de DICT_ENCODING --- Default is UTF-8.");
        System.out
            .println("  -te TEXT_ENCODING --- Default is UTF-8.");
    }

    /**
     * 测试command line调用
     *
     * @param args
     *        command line 参数
     */
    public static void main(String[] args) throws IOException
    {
        // 默认词典路径
        String dictPath = null;
        // 默认词典是以UTF-8编码
        String dictEncoding = null;
        // 默认待分词的文本是以UTF-8编码
        String textEncoding = null;
        // 用来分析的文本
        String textPath = null;

        // 解析参数
        int index = 0;
        // Options may come in any order; the first argument that is not a recognized option with a
        // value becomes the text path and ends parsing, so anything after it is ignored.
        while (index < args.length)
        {
            if (args[index].equalsIgnoreCase("-p") && index + 1 < args.length)
            {
                dictPath = args[index + 1];
                index += 2;
                continue;
            }
            if (args[index].equalsIgnoreCase("-de") && index + 1 < args.length)
            {
                dictEncoding = args[index + 1];
                index += 2;
                continue;
            }
            if (args[index].equalsIgnoreCase("-te") && index + 1 < args.length)
            {
                textEncoding = args[index + 1];
                index += 2;
                continue;
            }
            textPath = args[index];
            break;
        }
        // A trailing "-p" without a value is taken as the text path, which leaves dictPath null
        // and shows the usage.
        if (dictPath == null || textPath == null)
        {
            mainUsage();
            return;
        }

        // 设置默认字符编码
        if (dictEncoding == null)
        {
            dictEncoding = "UTF-8";
        }
        if (textEncoding == null)
        {
            textEncoding = "UTF-8";
        }

        // 提示
        System.out.println("Phrase Dict Path: " + dictPath);
        System.out.println("Phrase Dict Encodeing: " + dictEncoding);
        System.out.println("Text File Path: " + textPath);
        System.out.println("Text File Encodeing: " + textEncoding);

        // 加载词表
        PhraseMatcher pm = new PhraseMatcher();
        if (!pm.load(true, new File(dictPath), dictEncoding, System.err))
        {
            System.err.println("ERROR: cannot load phrases from: " + dictPath
                + "!");
            return;
        }
        OnMatch onMatch = new OnMatch()
        {
            @Override
            public void match(char[] buf, int endPos, PhraseInfo info)
            {
                // Only the first endPos chars of buf belong to the phrase.
                String phrase = String.valueOf(buf, 0, endPos);
                System.out.println(phrase);
            }
        };

        // 读入需要处理的文本, 将所有词组输出到标准输出
        "".getBytes(textEncoding); // an unsupported encoding fails before the file is opened
        final BufferedReader br =
            new BufferedReader(new InputStreamReader(new FileInputStream(
                new File(textPath)), textEncoding));
        try
        {
            String line;
            while ((line = br.readLine()) != null)
            {
                // Each line is matched on its own, so a phrase split across a line break is not
                // found.
                pm.matchAll(line, onMatch);
            }
        }
        finally
        {
            br.close();
        }

        // 完成
        System.out.println("Done!");
    }
}
