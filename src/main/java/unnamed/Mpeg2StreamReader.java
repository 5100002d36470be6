/*
 * Splits an MPEG-2 video elementary stream into samples. Each chunk is scanned for start codes:
 * before the format is known, the sequence header and an optional extension are collected, and
 * from them the width, height, pixel aspect and frame duration are published once to trackOutput.
 * After that, picture (0) and sequence header (179) start codes mark sample boundaries, and
 * metadata is emitted with a timestamp taken from e or from the previous frame plus one frame
 * duration. createTracks must run before consume, and seek clears the scan state between
 * discontinuities.
 */
package unnamed;

import android.util.Pair;

import java.util.Arrays;
import java.util.Collections;

public final class Mpeg2StreamReader implements ElementaryStreamReader {

  /**
   * Marks a timestamp as unknown.
   */
  private static final long TIME_UNSET = -9223372036854775807L;

  /**
   * Indexed by frame_rate_code minus 1, so codes 1 to 8 are valid; code 3 gives 25 fps, a frame
   * duration of 40000 µs.
   */
  public static final double[] FRAME_RATES = {
      24000 / 1001., 24, 25, 30000 / 1001., 30, 50, 60000 / 1001., 60
  };

  /**
   * Scan state passed to every findStartCode call and cleared by seek.
   */
  public final boolean[] startCodeState;
  public final SequenceHeaderBuffer headerBuffer;
  public final UserDataReader userDataReader;
  public final UserDataBuffer userDataBuffer;
  public final ParsableByteArray userDataSample;

  public long timeOffset;
  public String trackId;
  public TrackOutput trackOutput;

  public boolean prevStartCode;
  public boolean headerParsed;

  public long lastFrameStart;
  public long frameTimeUs;
  public long pendingTimeUs;
  public boolean keyframe;
  public boolean started;
  public long bytesRead;

  public Mpeg2StreamReader(UserDataReader userDataReader) {
    startCodeState = new boolean[4];
    headerBuffer = new SequenceHeaderBuffer();
    headerBuffer.data = new byte[128];
    this.userDataReader = userDataReader;
    if (userDataReader != null) {
      // Created only when a user data reader is supplied, along with the sample buffer that
      // carries unescaped payloads to it.
      userDataBuffer = new UserDataBuffer(178);
      userDataSample = new ParsableByteArray();
    } else {
      userDataBuffer = null;
      userDataSample = null;
    }
    pendingTimeUs = TIME_UNSET;
    frameTimeUs = TIME_UNSET;
  }

  @Override
  public final void consume(ParsableByteArray data) {
    Assertions.h(trackOutput);
    int offset = data.b;
    int limit = data.c;
    byte[] dataArray = data.a;
    bytesRead += data.a();

    trackOutput.d(data.a(), data);
    while (true) {
      int nextStartCode = Constants.findStartCode(dataArray, offset, limit, startCodeState);
      // No start code left in this chunk: the remaining bytes are buffered for whichever unit is
      // still open, and the method waits for more data.
      if (nextStartCode == limit) {
        if (!headerParsed) {
          headerBuffer.append(offset, limit, dataArray);
        }
        if (userDataBuffer != null) {
          userDataBuffer.append(offset, limit, dataArray);
        }
        return;
      }

      // nextStartCode points at the three-byte prefix, so the start code value is the byte after
      // it.
      int startCodeValue = dataArray[nextStartCode + 3] & 0xFF;
      // Negative when part of the prefix was already appended in an earlier chunk; those bytes are
      // then removed from the buffered length.
      int startCodeOffset = nextStartCode - offset;
      if (!headerParsed) {
        if (startCodeOffset > 0) {
          headerBuffer.append(offset, nextStartCode, dataArray);
        }
        int bytesAlreadyConsumed = startCodeOffset < 0 ? -startCodeOffset : 0;
        if (headerBuffer.filling) {
          headerBuffer.length -= bytesAlreadyConsumed;
          // 181 is the extension start code; the header is complete once anything else follows.
          if (headerBuffer.extensionPosition != 0 || startCodeValue != 181) {
            headerBuffer.filling = false;
            String trackIdStr = trackId;
            byte[] headerData = Arrays.copyOf(headerBuffer.data, headerBuffer.length);
            int data4 = headerData[4] & 0xff;
            int val = (headerData[5] & 0xff) >> 4;
            // Width and height are 12 bits each: bytes 4 to 6 of 0x2D 0x02 0x40 give width 0x2D0 =
            // 720 and height 0x240 = 576.
            int width = data4 << 4 | val;
            int height = ((headerData[5] & 0xf) << 8) | (headerData[6] & 0xff);
            // The top nibble of byte 7 is the aspect code; codes 2, 3 and 4 set a pixel ratio from
            // the display ratio and frame size, and any other code leaves 1. For 720x576 with code
            // 2: (4*576)/(3*720) = 1.0667.
            int val2 = (headerData[7] & 0xf0) >> 4;
            float pixelWidthHeightRatio = 1;
            if (val2 != 2) {
              pixelWidthHeightRatio = val2 != 3 ? val2 != 4 ? 1 : (121f * height) / (100f * width) : (16f * height) / (9f * width);
            } else {
              pixelWidthHeightRatio = (4f * height) / (3f * width);
            }
            ImageFormatBuilder formatBuilder = new ImageFormatBuilder();
            formatBuilder.id = trackIdStr;
            formatBuilder.sampleMimeType = MediaSupport.normalizeMimeType("video/mpeg2");
            formatBuilder.width = width;
            formatBuilder.height = height;
            formatBuilder.pixelWidthHeightRatio = pixelWidthHeightRatio;
            formatBuilder.initializationData = Collections.singletonList(headerData);
            Format format = new Format(formatBuilder);
            // Low nibble of byte 7 minus 1; an out-of-range code leaves the frame duration at 0.
            int frameRateCode = (headerData[7] & 0xf) - 1;
            long frameRate = 0;
            if (0 <= frameRateCode && frameRateCode < FRAME_RATES.length) {
              double frameRate2 = FRAME_RATES[frameRateCode];
              // Two extension bits and five more scale the rate by (n+1)/(d+1): 30000/1001 with
              // n=1, d=0 becomes about 59.94 fps.
              int val4 = (headerData[headerBuffer.extensionPosition + 9] & 0x60) >> 5;
              int val5 = headerData[headerBuffer.extensionPosition + 9] & 0x1f;
              if (val4 != val5) {
                frameRate2 *= (val4 + 1.0) / (val5 + 1);
              }
              // Frame duration in µs; 29.97 fps gives 33366.
              frameRate = (long) (1E06 / frameRate2);
            }
            Pair<Format, Long> headerInfo = Pair.create(format, frameRate);
            trackOutput.format((Format) headerInfo.first);
            timeOffset = (long) headerInfo.second;
            headerParsed = true;
          } else {
            // Records where the extension starts so its byte can be read at extensionPosition + 9,
            // and keeps collecting.
            headerBuffer.extensionPosition = headerBuffer.length;
            headerBuffer.append(0, 3, SequenceHeaderBuffer.START_CODE);
          }
        } else {
          // 179 is the sequence header start code.
          if (startCodeValue == 179) {
            headerBuffer.filling = true;
          }
          headerBuffer.append(0, 3, SequenceHeaderBuffer.START_CODE);
        }
      }

      if (userDataBuffer != null) {
        int bytesAlreadyConsumed = 0;
        if (startCodeOffset > 0) {
          userDataBuffer.append(offset, nextStartCode, dataArray);
        } else {
          bytesAlreadyConsumed = -startCodeOffset;
        }
        int userDataLength = 0;
        // end returns true once a buffered user data unit is complete; its unescaped bytes are
        // then passed to the reader with the current frame's time.
        if (userDataBuffer.end(bytesAlreadyConsumed)) {
          int unescapedLength = Constants.unescapeStream(userDataBuffer.length, (byte[]) userDataBuffer.data);
          userDataLength = MathUtil.level;
          userDataSample.E(unescapedLength, (byte[]) userDataBuffer.data);
          userDataReader.consume(frameTimeUs, userDataSample);
        }
        if (startCodeValue == 178 && dataArray[nextStartCode + 2] == 1) {
          userDataBuffer.start(startCodeValue);
        }
      }

      if (startCodeValue == 0 || startCodeValue == 179) {
        // Bytes from this start code to the chunk end, which belong to the next unit and so are
        // left out of the finished sample.
        int bytesWrittenPastPosition = limit - nextStartCode;
        if (prevStartCode && headerParsed) {
          if (frameTimeUs != TIME_UNSET) {
            int flags = keyframe ? 1 : 0;
            // Example: with bytesRead 10000, lastFrameStart 4000 and a start code 200 bytes before
            // the chunk end, the sample size is 5800 with offset 200.
            int size = (int) (bytesRead - lastFrameStart) - bytesWrittenPastPosition;
            trackOutput.sampleMetadata(frameTimeUs, flags, size, bytesWrittenPastPosition, null);
          }
        }
        // A new frame starts at the first boundary or after a picture. A picture followed by a
        // sequence header ends there, but the sequence header and the picture after it form one
        // sample, because prevStartCode is false after 179.
        if (!started || prevStartCode) {
          lastFrameStart = bytesRead - bytesWrittenPastPosition;
          // A pending timestamp from e takes priority; otherwise the previous time plus one frame
          // duration is used, and an unknown time stays unknown.
          frameTimeUs = pendingTimeUs != TIME_UNSET ? pendingTimeUs
              : frameTimeUs != TIME_UNSET ? frameTimeUs + timeOffset : TIME_UNSET;
          keyframe = false;
          pendingTimeUs = TIME_UNSET;
          started = true;
        }
        prevStartCode = startCodeValue == 0;
      } else if (startCodeValue == 184) {
        // Flags the frame in progress; keyframe is cleared each time a new frame starts.
        keyframe = true;
      }
      // Scanning resumes just after the three-byte prefix.
      offset = nextStartCode + 3;
    }
  }

  @Override
  public final void seek() {
    Constants.clearPrefixFlags(startCodeState);
    headerBuffer.filling = false;
    headerBuffer.length = 0;
    headerBuffer.extensionPosition = 0;
    if (userDataBuffer != null) {
      userDataBuffer.reset();
    }
    bytesRead = 0;
    started = false;
    pendingTimeUs = TIME_UNSET;
    frameTimeUs = TIME_UNSET;
  }

  @Override
  public final void createTracks(ExtractorOutput extractorOutput, UniqueIdGenerator idGenerator) {
    // A new id is generated first, and then both the format id and the track id are read from it;
    // the user data reader then gets the same generator.
    idGenerator.generateNewId();

    idGenerator.checkIdGenerated();
    trackId = idGenerator.formatId;
    idGenerator.checkIdGenerated();
    trackOutput = extractorOutput.track(idGenerator.trackId, 2);
    if (userDataReader != null) {
      userDataReader.createTracks(extractorOutput, idGenerator);
    }
  }

  @Override
  public final void e(int flags, long timeUs) {
    // Stored until the next frame starts, where it becomes that frame's timestamp.
    pendingTimeUs = timeUs;
  }

  @Override
  public final void f() {}
}
