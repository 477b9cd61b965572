/*
 * Stand-in for the native termstat reader library libtermstat. It reads a plain text termstat file
 * (UTF-8): lines starting with '#' and empty lines are skipped; the first other line holds the
 * document counts of the fields anchor, title and all; every further line is a term followed by
 * its tf and df for each field in the same order. Terms are keyed by the term id of termid.h, the
 * one the segmentor stand-in gives. It holds exactly the JNI functions that
 * toolbox.wordsegment.termstat.TermStatReader declares.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unicode/ustring.h>

#include "termid.h"

#define FIELDS 3
#define SEPARATORS " \t\r\n"

typedef struct {
	int64_t termid;
	int64_t tf[FIELDS];
	int64_t df[FIELDS];
} TermStat;

typedef struct {
	int64_t docs[FIELDS];
	TermStat *terms;
	size_t count;
} Reader;

static int compareTermStat(const void *a, const void *b)
{
	int64_t x = ((const TermStat *) a)->termid, y = ((const TermStat *) b)->termid;
	return x < y ? -1 : x > y;
}

/* reads the next n numbers of the line that strtok_r left in *save; 1 when all are there */
static int readNumbers(char **save, int64_t *numbers, int n)
{
	int i;
	for (i = 0; i < n; i++) {
		char *token = strtok_r(NULL, SEPARATORS, save), *end;
		if (token == NULL)
			return 0;
		numbers[i] = strtoll(token, &end, 10);
		if (*end != '\0')
			return 0;
	}
	return 1;
}

static int64_t termidOfUtf8(const char *term)
{
	UChar chars[256];
	int32_t length = 0;
	UErrorCode status = U_ZERO_ERROR;
	u_strFromUTF8(chars, 256, &length, term, -1, &status);
	return U_SUCCESS(status) ? termid(chars, length) : 0;
}

static jboolean load(Reader *reader, const char *fileName)
{
	FILE *file = fopen(fileName, "r");
	char *line = NULL, *save, *token;
	size_t lineSize = 0, capacity = 0;
	int haveCounts = 0, field;
	int64_t numbers[2 * FIELDS];
	TermStat *stat;

	if (file == NULL)
		return JNI_FALSE;
	while (getline(&line, &lineSize, file) != -1) {
		if (line[0] == '#' || (token = strtok_r(line, SEPARATORS, &save)) == NULL)
			continue;
		if (!haveCounts) {
			/* the counts line: the token read is the first of the three */
			char *end;
			reader->docs[0] = strtoll(token, &end, 10);
			haveCounts = *end == '\0' && readNumbers(&save, reader->docs + 1, FIELDS - 1);
			if (!haveCounts)
				break;
			continue;
		}
		if (!readNumbers(&save, numbers, 2 * FIELDS))
			continue;
		if (reader->count == capacity) {
			capacity = capacity ? capacity * 2 : 64;
			reader->terms = realloc(reader->terms, capacity * sizeof(TermStat));
		}
		stat = reader->terms + reader->count++;
		stat->termid = termidOfUtf8(token);
		for (field = 0; field < FIELDS; field++) {
			stat->tf[field] = numbers[2 * field];
			stat->df[field] = numbers[2 * field + 1];
		}
	}
	free(line);
	fclose(file);
	if (reader->count > 0)
		qsort(reader->terms, reader->count, sizeof(TermStat), compareTermStat);
	return haveCounts ? JNI_TRUE : JNI_FALSE;
}

static const TermStat *lookUp(jlong readerPtr, jlong termId)
{
	Reader *reader = (Reader *) (intptr_t) readerPtr;
	TermStat key;
	key.termid = termId;
	if (reader->count == 0)
		return NULL;
	return bsearch(&key, reader->terms, reader->count, sizeof(TermStat), compareTermStat);
}

JNIEXPORT jlong JNICALL Java_toolbox_wordsegment_termstat_TermStatReader_newTermStatReader(JNIEnv *env, jclass cls)
{
	return (jlong) (intptr_t) calloc(1, sizeof(Reader));
}

JNIEXPORT void JNICALL Java_toolbox_wordsegment_termstat_TermStatReader_delTermStatReader(JNIEnv *env, jclass cls, jlong readerPtr)
{
	Reader *reader = (Reader *) (intptr_t) readerPtr;
	free(reader->terms);
	free(reader);
}

JNIEXPORT jboolean JNICALL Java_toolbox_wordsegment_termstat_TermStatReader_openTermStatFile(JNIEnv *env, jobject self, jlong readerPtr, jstring fileName)
{
	Reader *reader = (Reader *) (intptr_t) readerPtr;
	const char *name = (*env)->GetStringUTFChars(env, fileName, NULL);
	jboolean loaded;
	/* a new file replaces what was loaded */
	free(reader->terms);
	memset(reader, 0, sizeof(Reader));
	loaded = load(reader, name);
	(*env)->ReleaseStringUTFChars(env, fileName, name);
	return loaded;
}

JNIEXPORT jdouble JNICALL Java_toolbox_wordsegment_termstat_TermStatReader_getIdfByTermID(JNIEnv *env, jobject self, jlong readerPtr, jlong termId, jint field)
{
	Reader *reader = (Reader *) (intptr_t) readerPtr;
	const TermStat *stat = lookUp(readerPtr, termId);
	if (field < 0 || field >= FIELDS)
		return 0;
	return log((reader->docs[field] + 1.0) / ((stat ? stat->df[field] : 0) + 1.0));
}

JNIEXPORT jlong JNICALL Java_toolbox_wordsegment_termstat_TermStatReader_getTfByTermID(JNIEnv *env, jobject self, jlong readerPtr, jlong termId, jint field)
{
	const TermStat *stat = lookUp(readerPtr, termId);
	return stat && field >= 0 && field < FIELDS ? stat->tf[field] : 0;
}

JNIEXPORT jlong JNICALL Java_toolbox_wordsegment_termstat_TermStatReader_getDfByTermID(JNIEnv *env, jobject self, jlong readerPtr, jlong termId, jint field)
{
	const TermStat *stat = lookUp(readerPtr, termId);
	return stat && field >= 0 && field < FIELDS ? stat->df[field] : 0;
}

JNIEXPORT jlong JNICALL Java_toolbox_wordsegment_termstat_TermStatReader_getTotalDocCount(JNIEnv *env, jobject self, jlong readerPtr, jint field)
{
	Reader *reader = (Reader *) (intptr_t) readerPtr;
	return field >= 0 && field < FIELDS ? reader->docs[field] : 0;
}
