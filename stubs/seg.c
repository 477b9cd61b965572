/*
 * Stand-in for the native segmentor library libSeg, built over ICU's word break iterator (and
 * ICU's own dictionary for Chinese). It reads no dictionary or setting of its own and gives no
 * link hints. It holds exactly the JNI functions that toolbox.wordsegment.CSegmentor declares.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <unicode/ubrk.h>
#include <unicode/uchar.h>
#include <unicode/utf16.h>

#include "termid.h"

/* the tags of toolbox.wordsegment.TextTermInfo */
enum { TAG_CHN_MULTI, TAG_CHN_SINGLE, TAG_ALPHA, TAG_DIGIT, TAG_ALNUM, TAG_MIXED, TAG_OTHER };

enum { MODE_BASIC, MODE_QUERY, MODE_INDEX };

/* pos (2 chars), len (2), relation (1), tag (1), termid (4), as CSegmentor decodes them */
#define RECORD_SIZE 10

typedef struct {
	UBreakIterator *iter;
} Segmentor;

/* the tag of a term by its chars; -1 for white space only */
static int tagOf(const UChar *term, int32_t length)
{
	int32_t i = 0, chars = 0, spaces = 0;
	int ideographs = 0, letters = 0, digits = 0, others = 0;
	while (i < length) {
		UChar32 c;
		U16_NEXT(term, i, length, c);
		chars++;
		if (u_hasBinaryProperty(c, UCHAR_IDEOGRAPHIC))
			ideographs = 1;
		else if (u_isalpha(c))
			letters = 1;
		else if (u_isdigit(c))
			digits = 1;
		else {
			others = 1;
			if (u_isUWhiteSpace(c))
				spaces++;
		}
	}
	if (spaces == chars)
		return -1;
	if (ideographs && !letters && !digits && !others)
		return chars == 1 ? TAG_CHN_SINGLE : TAG_CHN_MULTI;
	if (!ideographs && !others)
		return digits ? (letters ? TAG_ALNUM : TAG_DIGIT) : TAG_ALPHA;
	return ideographs || letters || digits ? TAG_MIXED : TAG_OTHER;
}

/* writes one record if there is room for it; returns the number of records */
static int putRecord(jchar *output, int count, int room, const UChar *text, int32_t pos, int32_t length, int tag)
{
	jchar *record = output + count * RECORD_SIZE;
	int64_t id;
	if (count >= room)
		return count;
	id = termid(text + pos, length);
	record[0] = (jchar) (pos >> 16);
	record[1] = (jchar) pos;
	record[2] = (jchar) (length >> 16);
	record[3] = (jchar) length;
	record[4] = 0; /* relation: no link hint */
	record[5] = (jchar) tag;
	record[6] = (jchar) (id >> 48);
	record[7] = (jchar) (id >> 32);
	record[8] = (jchar) (id >> 16);
	record[9] = (jchar) id;
	return count + 1;
}

static jint segment(JNIEnv *env, jlong objectPtr, jcharArray text, jint length, jcharArray output, int mode)
{
	Segmentor *seg = (Segmentor *) (intptr_t) objectPtr;
	int room = (*env)->GetArrayLength(env, output) / RECORD_SIZE;
	UChar *chars = malloc(sizeof(UChar) * (length + 1));
	jchar *records = malloc(sizeof(jchar) * RECORD_SIZE * (room + 1));
	UErrorCode status = U_ZERO_ERROR;
	int32_t start, end, pos;
	int count = 0, tag;

	if (chars == NULL || records == NULL)
		goto done;
	(*env)->GetCharArrayRegion(env, text, 0, length, (jchar *) chars);
	ubrk_setText(seg->iter, chars, length, &status);
	if (U_FAILURE(status))
		goto done;
	for (start = ubrk_first(seg->iter); (end = ubrk_next(seg->iter)) != UBRK_DONE && count < room; start = end) {
		tag = tagOf(chars + start, end - start);
		if (tag < 0 || (mode != MODE_BASIC && tag == TAG_OTHER))
			continue;
		count = putRecord(records, count, room, chars, start, end - start, tag);
		if (mode != MODE_INDEX || tag != TAG_CHN_MULTI)
			continue;
		/* the index mode adds the single chars of a multi-char Chinese term */
		for (pos = start; pos < end; ) {
			int32_t charStart = pos;
			U16_FWD_1(chars, pos, end);
			count = putRecord(records, count, room, chars, charStart, pos - charStart, TAG_CHN_SINGLE);
		}
	}
	(*env)->SetCharArrayRegion(env, output, 0, count * RECORD_SIZE, records);
done:
	free(chars);
	free(records);
	return count;
}

JNIEXPORT jint JNICALL Java_toolbox_wordsegment_CSegmentor_initWordSegmentor(JNIEnv *env, jclass cls, jbyteArray dicPath, jbyteArray configPath)
{
	UErrorCode status = U_ZERO_ERROR;
	UBreakIterator *iter = ubrk_open(UBRK_WORD, "zh", NULL, 0, &status);
	if (U_FAILURE(status))
		return 1;
	ubrk_close(iter);
	return 0;
}

JNIEXPORT jlong JNICALL Java_toolbox_wordsegment_CSegmentor_newSegmentorObj(JNIEnv *env, jclass cls)
{
	return (jlong) (intptr_t) calloc(1, sizeof(Segmentor));
}

JNIEXPORT void JNICALL Java_toolbox_wordsegment_CSegmentor_freeSegmentorObj(JNIEnv *env, jclass cls, jlong objectPtr)
{
	free((Segmentor *) (intptr_t) objectPtr);
}

JNIEXPORT jint JNICALL Java_toolbox_wordsegment_CSegmentor_openSegmentor(JNIEnv *env, jobject self, jlong objectPtr)
{
	Segmentor *seg = (Segmentor *) (intptr_t) objectPtr;
	UErrorCode status = U_ZERO_ERROR;
	seg->iter = ubrk_open(UBRK_WORD, "zh", NULL, 0, &status);
	return U_FAILURE(status) ? -1 : 0;
}

JNIEXPORT void JNICALL Java_toolbox_wordsegment_CSegmentor_closeSegmentor(JNIEnv *env, jobject self, jlong objectPtr)
{
	Segmentor *seg = (Segmentor *) (intptr_t) objectPtr;
	ubrk_close(seg->iter);
	seg->iter = NULL;
}

JNIEXPORT jint JNICALL Java_toolbox_wordsegment_CSegmentor_basicSegment(JNIEnv *env, jobject self, jlong objectPtr, jcharArray text, jint length, jcharArray output)
{
	return segment(env, objectPtr, text, length, output, MODE_BASIC);
}

JNIEXPORT jint JNICALL Java_toolbox_wordsegment_CSegmentor_querySegment(JNIEnv *env, jobject self, jlong objectPtr, jcharArray text, jint length, jcharArray output)
{
	return segment(env, objectPtr, text, length, output, MODE_QUERY);
}

JNIEXPORT jint JNICALL Java_toolbox_wordsegment_CSegmentor_indexSegment(JNIEnv *env, jobject self, jlong objectPtr, jcharArray text, jint length, jcharArray output)
{
	return segment(env, objectPtr, text, length, output, MODE_INDEX);
}
