/*
 * Part of the stand-ins for the native libraries libSeg and libtermstat: the term id that both
 * share, so the ids the segmentor gives find their lines in a termstat file. FNV-1a 64 over the
 * term's UTF-16 code units, one unit per step, top bit cleared, 0 taken as 1.
 */
#ifndef TERMID_H
#define TERMID_H

#include <stdint.h>
#include <unicode/utypes.h>

static inline int64_t termid(const UChar *term, int32_t length)
{
	uint64_t hash = 0xcbf29ce484222325ULL;
	int32_t i;
	for (i = 0; i < length; i++) {
		hash ^= term[i];
		hash *= 0x100000001b3ULL;
	}
	hash &= 0x7fffffffffffffffULL;
	return hash ? (int64_t) hash : 1;
}

#endif
