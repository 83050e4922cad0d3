/*
 * libencoder, the native side of com.elridex.music.Encoder: 16-bit PCM in, AAC in ADTS frames out,
 * through VisualOn's AAC encoder (Debian's libvo-aacenc). One encoder at a time.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <vo-aacenc/voAAC.h>
#include <vo-aacenc/cmnMemory.h>

static VO_AUDIO_CODECAPI codec;
static VO_MEM_OPERATOR mem;
static VO_HANDLE handle;
static FILE *out;
/* one AAC frame of input: 1024 samples a channel, 16 bits, at most two channels */
static unsigned char frame[1024 * 2 * 2];
static int frameSize, filled;
static unsigned char encoded[8192];

static void encodeFrame(void)
{
	VO_CODECBUFFER input = {0}, output = {0};
	VO_AUDIO_OUTPUTINFO info;
	input.Buffer = frame;
	input.Length = frameSize;
	codec.SetInputData(handle, &input);
	output.Buffer = encoded;
	output.Length = sizeof(encoded);
	if (codec.GetOutputData(handle, &output, &info) == VO_ERR_NONE)
		fwrite(encoded, 1, output.Length, out);
	filled = 0;
}

/* The arguments are read by position: bit rate, channels, sample rate, bits per sample, output file. */
JNIEXPORT void JNICALL Java_com_elridex_music_Encoder_init(JNIEnv *env, jobject thiz, jint bitRate,
		jint channels, jint sampleRate, jint bits, jstring output)
{
	VO_CODEC_INIT_USERDATA user = {0};
	AACENC_PARAM param = {0};
	const char *path = (*env)->GetStringUTFChars(env, output, NULL);
	out = fopen(path, "wb");
	(*env)->ReleaseStringUTFChars(env, output, path);
	if (out == NULL)
		return;
	mem.Alloc = cmnMemAlloc;
	mem.Copy = cmnMemCopy;
	mem.Free = cmnMemFree;
	mem.Set = cmnMemSet;
	mem.Check = cmnMemCheck;
	mem.Compare = cmnMemCompare;
	mem.Move = cmnMemMove;
	user.memflag = VO_IMF_USERMEMOPERATOR;
	user.memData = &mem;
	voGetAACEncAPI(&codec);
	codec.Init(&handle, VO_AUDIO_CodingAAC, &user);
	param.sampleRate = sampleRate;
	param.bitRate = bitRate;
	param.nChannels = channels;
	param.adtsUsed = 1;
	codec.SetParam(handle, VO_PID_AAC_ENCPARAM, &param);
	frameSize = 1024 * channels * bits / 8;
	filled = 0;
}

JNIEXPORT void JNICALL Java_com_elridex_music_Encoder_encode(JNIEnv *env, jobject thiz, jbyteArray pcm)
{
	jsize len = (*env)->GetArrayLength(env, pcm), off = 0, n;
	if (out == NULL)
		return;
	while (off < len) {
		n = frameSize - filled < len - off ? frameSize - filled : len - off;
		(*env)->GetByteArrayRegion(env, pcm, off, n, (jbyte *) frame + filled);
		filled += n;
		off += n;
		if (filled == frameSize)
			encodeFrame();
	}
}

/* Encodes what is left, padded with silence to a whole frame, and closes the file. */
JNIEXPORT void JNICALL Java_com_elridex_music_Encoder_uninit(JNIEnv *env, jobject thiz)
{
	if (out == NULL)
		return;
	if (filled > 0) {
		memset(frame + filled, 0, frameSize - filled);
		encodeFrame();
	}
	codec.Uninit(handle);
	fclose(out);
	out = NULL;
}
