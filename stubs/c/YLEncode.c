/*
 * Stand-in for the native URL encoder libYLEncode behind com.mirito.smartmachine.YLEncode.composeUri.
 *
 * composeUri(uri, deviceID, deviceInfo, timestamp) returns a URL-safe relative reference that the
 * app appends to a base URL ending in '/':
 *
 *   PATH [ "?" QUERY ]
 *   PATH  = the part of uri before the first '?', percent-encoded except unreserved chars and '/'
 *   QUERY = the pairs of uri's query (split on '&', name and value split on the first '='), each
 *           name and value percent-encoded, empty pairs dropped, then always
 *           "_udid=" deviceID "&_info=" deviceInfo "&_ts=" timestamp (percent-encoded)
 *
 * Percent-encoding: text is taken as UTF-8; every byte other than the RFC 3986 unreserved chars
 * A-Z a-z 0-9 - . _ ~ becomes %XX (upper-case hex), so a space is %20 and '+' is %2B. A null
 * argument counts as "". Example:
 *   uri "getAdInfo?city=苏州市&type=1", id "u1", info "Lat: 0", ts "1700000000" gives
 *   "getAdInfo?city=%E8%8B%8F%E5%B7%9E%E5%B8%82&type=1&_udid=u1&_info=Lat%3A%200&_ts=1700000000"
 * A server decodes it with any standard query parser (percent-decoding as UTF-8).
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

/* Appends s[0..n) to o as percent-encoded UTF-8, keeping unreserved chars and those in keep. */
static char *enc(char *o, const jchar *s, jsize n, const char *keep)
{
	static const char hex[] = "0123456789ABCDEF";
	for (jsize i = 0; i < n; i++) {
		unsigned long c = s[i];
		unsigned char b[4];
		int len;
		if (c >= 0xD800 && c < 0xDC00 && i + 1 < n && s[i + 1] >= 0xDC00 && s[i + 1] < 0xE000)
			c = 0x10000 + ((c - 0xD800) << 10) + (s[++i] - 0xDC00);
		else if (c >= 0xD800 && c < 0xE000)
			c = 0xFFFD; /* lone surrogate */
		if (c < 0x80) {
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
					|| (c && strchr("-._~", (int) c)) || (c && strchr(keep, (int) c))) {
				*o++ = (char) c;
				continue;
			}
			b[0] = (unsigned char) c, len = 1;
		} else if (c < 0x800) {
			b[0] = 0xC0 | (c >> 6), b[1] = 0x80 | (c & 0x3F), len = 2;
		} else if (c < 0x10000) {
			b[0] = 0xE0 | (c >> 12), b[1] = 0x80 | ((c >> 6) & 0x3F), b[2] = 0x80 | (c & 0x3F), len = 3;
		} else {
			b[0] = 0xF0 | (c >> 18), b[1] = 0x80 | ((c >> 12) & 0x3F), b[2] = 0x80 | ((c >> 6) & 0x3F);
			b[3] = 0x80 | (c & 0x3F), len = 4;
		}
		for (int k = 0; k < len; k++) {
			*o++ = '%';
			*o++ = hex[b[k] >> 4];
			*o++ = hex[b[k] & 15];
		}
	}
	return o;
}

/* Appends '?' at the query start qs, else '&'. */
static char *sep(char *o, const char *qs)
{
	*o = o == qs ? '?' : '&';
	return o + 1;
}

/* Appends the pair name=js (encoded) to the query starting at qs. */
static char *param(JNIEnv *env, char *o, const char *qs, const char *name, jstring js)
{
	o = sep(o, qs);
	strcpy(o, name);
	o += strlen(name);
	*o++ = '=';
	if (js) {
		const jchar *s = (*env)->GetStringChars(env, js, NULL);
		o = enc(o, s, (*env)->GetStringLength(env, js), "");
		(*env)->ReleaseStringChars(env, js, s);
	}
	return o;
}

JNIEXPORT jstring JNICALL Java_com_mirito_smartmachine_YLEncode_composeUri(JNIEnv *env, jclass cls,
		jstring uri, jstring deviceID, jstring deviceInfo, jstring timestamp)
{
	jstring args[] = { uri, deviceID, deviceInfo, timestamp };
	size_t size = 64;
	for (int i = 0; i < 4; i++)
		size += args[i] ? 12 * (size_t) (*env)->GetStringLength(env, args[i]) : 0;
	char *out = malloc(size), *o = out, *qs;
	if (!out)
		return NULL;
	jsize n = uri ? (*env)->GetStringLength(env, uri) : 0, q = 0;
	const jchar *s = uri ? (*env)->GetStringChars(env, uri, NULL) : NULL;
	while (q < n && s[q] != '?')
		q++;
	o = enc(o, s, q, "/");
	qs = o;
	for (jsize i = q + 1; i < n;) {
		jsize end = i, eq = -1;
		for (; end < n && s[end] != '&'; end++)
			if (eq < 0 && s[end] == '=')
				eq = end;
		if (end > i) {
			o = sep(o, qs);
			if (eq < 0) {
				o = enc(o, s + i, end - i, "");
			} else {
				o = enc(o, s + i, eq - i, "");
				*o++ = '=';
				o = enc(o, s + eq + 1, end - eq - 1, "");
			}
		}
		i = end + 1;
	}
	if (s)
		(*env)->ReleaseStringChars(env, uri, s);
	o = param(env, o, qs, "_udid", deviceID);
	o = param(env, o, qs, "_info", deviceInfo);
	o = param(env, o, qs, "_ts", timestamp);
	*o = 0;
	jstring result = (*env)->NewStringUTF(env, out);
	free(out);
	return result;
}
