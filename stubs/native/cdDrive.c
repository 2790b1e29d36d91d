/*
 * Stand-in for the native CD drive library "cdDrive" (the JNI half of
 * oracle.ord.media.annotator.parsers.audioCD.AudioCDParser: GetCDInfo and ExtractAudioTrack).
 * A real drive is a device; this library plays a drive that holds a disc image instead.
 *
 * The device path AudioCDParser passes is the path part of the cd: URL (cd:/discs/album#cd gives
 * "/discs/album"), and it names the disc image folder. The folder holds:
 *
 *   toc           the table of contents, plain text, one entry a line:
 *                   <track number> <start LBA>     tracks 1, 2, ... in order, starts increasing
 *                   leadout <LBA>                  where the last track ends (the lead-out)
 *                 Lines starting with '#' and empty lines are skipped. An LBA counts 2352-byte
 *                 sectors (75 a second) from the start of the first track's program area; its
 *                 minute:second:frame address adds the 2-second (150-sector) pre-gap, as on a disc.
 *   trackNN.cdda  the audio of track NN (two digits: track01.cdda, ...), raw CD-DA: 44100 Hz,
 *                 16-bit signed little-endian, 2 channels interleaved, exactly
 *                 (next start LBA - start LBA) * 2352 bytes.
 *
 * GetCDInfo reads the table of contents only, as a drive does: it fills the array with the track
 * count, then minute, second, frame and LBA of each track and of the lead-out.
 * ExtractAudioTrack copies a clip of a track (start and length in seconds; a clip running past the
 * track's end is cut there, with a warning through the parser's reportWarning) into a Sun/NeXT .au
 * file (16-bit linear PCM, big-endian, 44100 Hz, stereo). An image reads back
 * exactly, so the jitter-correction settings (overlapping sectors, comparison factor, sectors to
 * compare) are only checked for range. Mode 1 sends trace lines to the parser's reportStatus.
 * Failures return the CD_ERR_ codes AudioCDParser knows.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define CD_ERR_OK                              0
#define CD_ERR_FAIL_DEVICE_CLOSE               32784
#define CD_ERR_FAIL_DEVICE_OPEN                32785
#define CD_ERR_FAIL_MCI_GETNUMTRACKS           32800
#define CD_ERR_FAIL_MEMORY_ALLOC               32816
#define CD_ERR_FAIL_RAWREAD_INVALID_PARAMETER  32833
#define CD_ERR_FAIL_RAWREAD_INTERNAL           32834
#define CD_ERR_FAIL_RAWREAD_SIZE_MISMATCH      32835
#define CD_ERR_FAIL_IOCTL_READTOCENTRY         32849
#define CD_ERR_FAIL_INVALID_TRACK_INDEX        32864
#define CD_ERR_FAIL_OPEN_OUTPUT_FILE           32865

#define MAX_TRACKS      99
#define SECTOR_SIZE     2352
#define SECTORS_PER_SEC 75
#define PREGAP          150

typedef struct
{
  int nTracks;
  long lba[MAX_TRACKS + 1];   /* track starts, then the lead-out */
} Toc;

static void callback(JNIEnv *env, jobject parser, const char *method, const char *msg)
{
  jclass cls = (*env)->GetObjectClass(env, parser);
  jmethodID mid = (*env)->GetMethodID(env, cls, method, "(Ljava/lang/String;)V");
  if (mid != NULL)
    (*env)->CallVoidMethod(env, parser, mid, (*env)->NewStringUTF(env, msg));
}

static void trace(JNIEnv *env, jobject parser, int mode, const char *msg)
{
  if (mode == 1)
    callback(env, parser, "reportStatus", msg);
}

/* Reads <dir>/toc into toc. */
static int readToc(const char *dir, Toc *toc)
{
  char path[4096], line[256], word[32];
  long lba;
  int leadOut = 0;
  FILE *f;

  if (snprintf(path, sizeof path, "%s/toc", dir) >= (int)sizeof path)
    return CD_ERR_FAIL_RAWREAD_INVALID_PARAMETER;
  f = fopen(path, "r");
  if (f == NULL)
    return CD_ERR_FAIL_DEVICE_OPEN;

  toc->nTracks = 0;
  while (!leadOut && fgets(line, sizeof line, f) != NULL)
  {
    if (line[0] == '#' || strspn(line, " \t\r\n") == strlen(line))
      continue;
    if (sscanf(line, "%31s %ld", word, &lba) != 2 || lba < 0
        || (toc->nTracks > 0 && lba <= toc->lba[toc->nTracks - 1]))
    {
      fclose(f);
      return CD_ERR_FAIL_IOCTL_READTOCENTRY;
    }
    if (strcmp(word, "leadout") == 0)
    {
      toc->lba[toc->nTracks] = lba;
      leadOut = 1;
    }
    else if (toc->nTracks == MAX_TRACKS)
    {
      fclose(f);
      return CD_ERR_FAIL_MCI_GETNUMTRACKS;
    }
    else if (atoi(word) != toc->nTracks + 1)
    {
      fclose(f);
      return CD_ERR_FAIL_IOCTL_READTOCENTRY;
    }
    else
      toc->lba[toc->nTracks++] = lba;
  }
  if (fclose(f) != 0)
    return CD_ERR_FAIL_DEVICE_CLOSE;
  if (toc->nTracks == 0)
    return CD_ERR_FAIL_MCI_GETNUMTRACKS;
  if (!leadOut)
    return CD_ERR_FAIL_IOCTL_READTOCENTRY;
  return CD_ERR_OK;
}

JNIEXPORT jint JNICALL
Java_oracle_ord_media_annotator_parsers_audioCD_AudioCDParser_GetCDInfo(
  JNIEnv *env, jobject parser, jstring cdPath, jintArray argArray, jint mode)
{
  Toc toc;
  const char *dir;
  jint *args;
  int ret, i;

  if (cdPath == NULL || argArray == NULL)
    return CD_ERR_FAIL_RAWREAD_INVALID_PARAMETER;
  dir = (*env)->GetStringUTFChars(env, cdPath, NULL);
  if (dir == NULL)
    return CD_ERR_FAIL_MEMORY_ALLOC;
  trace(env, parser, mode, "cdDrive: reading the table of contents");
  ret = readToc(dir, &toc);
  (*env)->ReleaseStringUTFChars(env, cdPath, dir);
  if (ret != CD_ERR_OK)
    return ret;
  if ((*env)->GetArrayLength(env, argArray) < 1 + 4 * (toc.nTracks + 1))
    return CD_ERR_FAIL_RAWREAD_INVALID_PARAMETER;

  args = (*env)->GetIntArrayElements(env, argArray, NULL);
  if (args == NULL)
    return CD_ERR_FAIL_MEMORY_ALLOC;
  args[0] = toc.nTracks;
  for (i = 0; i <= toc.nTracks; i++)
  {
    long frames = toc.lba[i] + PREGAP;
    args[4 * i + 1] = (jint)(frames / (60 * SECTORS_PER_SEC));
    args[4 * i + 2] = (jint)(frames / SECTORS_PER_SEC % 60);
    args[4 * i + 3] = (jint)(frames % SECTORS_PER_SEC);
    args[4 * i + 4] = (jint)toc.lba[i];
  }
  (*env)->ReleaseIntArrayElements(env, argArray, args, 0);
  return CD_ERR_OK;
}

static void putBE32(unsigned char *p, unsigned long v)
{
  p[0] = (unsigned char)(v >> 24);
  p[1] = (unsigned char)(v >> 16);
  p[2] = (unsigned char)(v >> 8);
  p[3] = (unsigned char)v;
}

/* Copies sectors [first, first + count) of the open track file into an .au file at out. */
static int writeClip(FILE *in, const char *out, long first, long count)
{
  unsigned char header[24], sector[SECTOR_SIZE];
  unsigned long dataSize = (unsigned long)count * SECTOR_SIZE;
  FILE *f;
  long s;
  int i, ret = CD_ERR_OK;

  if (fseek(in, first * SECTOR_SIZE, SEEK_SET) != 0)
    return CD_ERR_FAIL_RAWREAD_INTERNAL;
  f = fopen(out, "wb");
  if (f == NULL)
    return CD_ERR_FAIL_OPEN_OUTPUT_FILE;

  memcpy(header, ".snd", 4);
  putBE32(header + 4, 24);        /* data offset */
  putBE32(header + 8, dataSize);
  putBE32(header + 12, 3);        /* 16-bit linear PCM */
  putBE32(header + 16, 44100);
  putBE32(header + 20, 2);
  if (fwrite(header, 1, sizeof header, f) != sizeof header)
    ret = CD_ERR_FAIL_RAWREAD_INTERNAL;

  for (s = 0; s < count && ret == CD_ERR_OK; s++)
  {
    if (fread(sector, 1, SECTOR_SIZE, in) != SECTOR_SIZE)
      ret = CD_ERR_FAIL_RAWREAD_SIZE_MISMATCH;
    else
    {
      for (i = 0; i < SECTOR_SIZE; i += 2)
      {
        unsigned char b = sector[i];
        sector[i] = sector[i + 1];
        sector[i + 1] = b;
      }
      if (fwrite(sector, 1, SECTOR_SIZE, f) != SECTOR_SIZE)
        ret = CD_ERR_FAIL_RAWREAD_INTERNAL;
    }
  }
  if (fclose(f) != 0 && ret == CD_ERR_OK)
    ret = CD_ERR_FAIL_RAWREAD_INTERNAL;
  if (ret != CD_ERR_OK)
    remove(out);
  return ret;
}

static int extract(JNIEnv *env, jobject parser, int trackId, const char *dir, const char *out,
                   int startTime, int length, int mode)
{
  char path[4096], msg[4200];
  Toc toc;
  FILE *in;
  long first, count, trackSectors;
  int ret = readToc(dir, &toc);

  if (ret != CD_ERR_OK)
    return ret;
  if (trackId < 1 || trackId > toc.nTracks)
    return CD_ERR_FAIL_INVALID_TRACK_INDEX;
  trackSectors = toc.lba[trackId] - toc.lba[trackId - 1];
  first = (long)startTime * SECTORS_PER_SEC;
  count = (long)length * SECTORS_PER_SEC;
  if (first >= trackSectors)
    return CD_ERR_FAIL_RAWREAD_INVALID_PARAMETER;
  if (first + count > trackSectors)
  {
    count = trackSectors - first;
    callback(env, parser, "reportWarning", "cdDrive: the clip is cut at the end of the track");
  }

  snprintf(path, sizeof path, "%s/track%02d.cdda", dir, trackId);
  in = fopen(path, "rb");
  if (in == NULL)
    return CD_ERR_FAIL_RAWREAD_INTERNAL;
  if (fseek(in, 0, SEEK_END) != 0 || ftell(in) != trackSectors * SECTOR_SIZE)
  {
    fclose(in);
    return CD_ERR_FAIL_RAWREAD_SIZE_MISMATCH;
  }
  snprintf(msg, sizeof msg, "cdDrive: reading %ld sectors of track %d from sector %ld into %s",
           count, trackId, first, out);
  trace(env, parser, mode, msg);
  ret = writeClip(in, out, first, count);
  fclose(in);
  return ret;
}

JNIEXPORT jint JNICALL
Java_oracle_ord_media_annotator_parsers_audioCD_AudioCDParser_ExtractAudioTrack(
  JNIEnv *env, jobject parser, jint trackId, jstring cdPath, jstring outputPath,
  jint startTime, jint length, jint overlappingSectors, jint comparisonFactor,
  jint sectorsToCompare, jint mode)
{
  const char *dir, *out;
  int ret;

  if (cdPath == NULL || outputPath == NULL || startTime < 0 || length <= 0
      || overlappingSectors < 0 || comparisonFactor < 0 || sectorsToCompare < 0)
    return CD_ERR_FAIL_RAWREAD_INVALID_PARAMETER;
  dir = (*env)->GetStringUTFChars(env, cdPath, NULL);
  out = (*env)->GetStringUTFChars(env, outputPath, NULL);
  if (dir == NULL || out == NULL)
    ret = CD_ERR_FAIL_MEMORY_ALLOC;
  else
    ret = extract(env, parser, trackId, dir, out, startTime, length, mode);
  if (dir != NULL)
    (*env)->ReleaseStringUTFChars(env, cdPath, dir);
  if (out != NULL)
    (*env)->ReleaseStringUTFChars(env, outputPath, out);
  return ret;
}
