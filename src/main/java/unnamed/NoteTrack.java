/*
 * Turns a standard MIDI file into a single line of notes. parseMidi finds the MThd header and
 * walks each track chunk, collecting tempo changes and note-on/note-off pairs keyed by port and
 * channel. It keeps the notes whose key equals trackKey, or failing that whose channel matches
 * trackKey's low four bits, and converts their ticks through TempoMap into {start, end, note}
 * segments. The first constructor spreads those segments into parallel times, values and keys
 * arrays and records the lowest and highest note, which findFloorIndex and getBufferSize read. The
 * other two constructors store a name, a list or small arrays in the same loosely typed fields, so
 * findFloorIndex only works on an instance built from segments.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class NoteTrack {
   /**
    * Holds an int[] of note numbers for a parsed track, but the payload byte[] or an int[4] for
    * the other constructors.
    */
   public final Object keys;
   public final int maxKey;
   public final int minKey;
   /**
    * Holds a double[] of segment start times for a parsed track, or the name string otherwise.
    */
   public final Serializable times;
   /**
    * Holds a double[] of segment end times for a parsed track, an unmodifiable list, or a
    * float[16].
    */
   public final Object values;


   /**
    * Each element must be a double[] of at least three values {start, end, note}, and the note is
    * truncated to int. Because min starts at 127 and max at 0, an empty list yields minKey 127 and
    * maxKey 0.
    */
   public NoteTrack(ArrayList segments) {
      super();
      int count = segments.size();
      this.keys = new int[count];
      this.times = new double[count];
      this.values = new double[count];
      int min = 127;
      int max = 0;

      for(int loop = 0; loop < count; ++loop) {
         double[] segment = (double[])segments.get(loop);
         ((double[])this.times)[loop] = segment[0];
         ((double[])this.values)[loop] = segment[1];
         // Stores the note and folds it into the minimum in one expression; for example, notes 60,
         // 64 and 55 give minKey 55 and maxKey 64.
         min = Math.min(min, ((int[])this.keys)[loop] = (int)segment[2]);
         max = Math.max(max, ((int[])this.keys)[loop]);
      }

      this.minKey = min;
      this.maxKey = max;
   }

   // Reads a big-endian 32-bit integer.
   public static int readInt(int offset, byte[] data) {
      // Masking each byte with 255 stops sign extension, so bytes 00 00 00 06 give 6. The caller
      // must ensure offset + 3 is inside the array.
      return (data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | data[offset + 3] & 255;
   }

   // Reads a MIDI variable-length quantity (at most 4 bytes) and advances position[0].
   public static long readVarLen(int end, byte[] data, int[] position) {
      long value = 0L;

      // Each byte adds its low seven bits and a clear top bit ends the number, so 0x81 0x00 gives
      // 128. Reaching end stops reading without error and returns the bits gathered so far.
      for(int loop = 0; loop < 4; ++loop) {
         if (position[0] < end) {
            int current = data[position[0]];
            ++position[0];
            value = value << 7 | (long)(current & 127);
            if ((current & 128) == 0) {
               break;
            }
         }
      }

      return value;
   }

   /**
    * Returns null when no header is found, fewer than 14 bytes follow it, the division is invalid,
    * no note matches trackKey or its channel, or every segment is shorter than 40 units.
    */
   public static NoteTrack parseMidi(int trackKey, byte[] data) {
      byte[] midi = data;
      // When the data does not start with the header, it is scanned from offset 0 and every byte
      // before the first match is dropped by copying.
      if (data.length < 14 || data[0] != 77 || data[1] != 84 || data[2] != 104 || data[3] != 100) {
         // Look for the "MThd" header further into the data.
         byte[] header = new byte[]{77, 84, 104, 100};
         int start = 0;

         search:
         while(true) {
            // Once fewer than four bytes remain no match is possible, and start becomes -1 to
            // signal failure.
            if (start + 4 > data.length) {
               start = -1;
               break;
            }

            for(int loop = 0; loop < 4; ++loop) {
               if (data[start + loop] != header[loop]) {
                  ++start;
                  continue search;
               }
            }

            break;
         }

         if (start < 0) {
            return null;
         }

         midi = Arrays.copyOfRange(data, start, data.length);
      }

      if (midi.length < 14) {
         return null;
      }

      // This is the header length word at bytes 4 to 7; adding 8 to it later skips the tag and the
      // length word to reach the first chunk, for example 6 + 8 = 14.
      int offset = readInt(4, midi);
      // Bytes 10 and 11 hold the track count and bytes 12 and 13 the time division, both read as
      // unsigned big-endian values.
      int trackCount = (midi[10] & 255) << 8 | midi[11] & 255;
      int division = (midi[12] & 255) << 8 | midi[13] & 255;
      boolean smpte;
      if ((division & 0x8000) != 0) {
         smpte = true;
      } else {
         smpte = false;
      }

      double msPerTick;
      if (smpte) {
         // SMPTE division: negative frames per second in the high byte, ticks per frame in the low byte.
         int framesPerSecond = -((byte)(division >> 8));
         int ticksPerFrame = division & 255;
         if (framesPerSecond <= 0 || ticksPerFrame <= 0) {
            return null;
         }

         // For example, a high byte of 0xE7 reads as -25, giving 25 frames per second; with 40
         // ticks per frame that is 1000 / 1000 = 1 ms per tick.
         msPerTick = 1000.0D / (double)(framesPerSecond * ticksPerFrame);
      } else {
         if (division <= 0) {
            return null;
         }

         // With ticks-per-quarter timing msPerTick stays 0, and TempoMap receives the division and
         // the tempo list instead.
         msPerTick = 0.0D;
      }

      ArrayList tempos = new ArrayList();
      ArrayList notes = new ArrayList();
      offset += 8;

      for(int track = 0; track < trackCount; ++track) {
         // Stops once the next 8-byte chunk header would not fit in the buffer.
         if (offset < 0 || offset > midi.length - 8) {
            break;
         }

         // The chunk body starts after the 4-byte tag and the 4-byte length.
         int dataStart = offset + 8;

         if (midi[offset] == 77 && midi[offset + 1] == 84 && midi[offset + 2] == 114 && midi[offset + 3] == 107) {
            offset += 4;
            int length = readInt(offset, midi);
            // The offset now marks the chunk end. It is clamped to the buffer, so an oversized
            // length stops at the end of the data, and a negative length counts as zero.
            offset = Math.min(midi.length, Math.max(0, length) + dataStart);
            // Notes currently sounding, indexed by port/channel key and note number.
            NoteEvent[][] open = new NoteEvent[256][];
            int[] position = new int[]{dataStart};
            // runningStatus lets events that omit their status byte reuse the last channel status.
            // The port, set by a port meta event, stays in force for the rest of this track, and
            // tick accumulates the delta times.
            int runningStatus = 0;
            int port = 0;
            long tick = 0L;

            while(position[0] < offset) {
               tick = readVarLen(offset, midi, position) + tick;
               int eventStart = position[0];
               if (eventStart >= offset) {
                  break;
               }

               byte first = midi[eventStart];
               int status = first & 255;
               if (status == 255) {
                  // Meta event.
                  if (eventStart + 1 >= offset) {
                     break;
                  }

                  int metaType = midi[eventStart + 1] & 255;
                  eventStart += 2;
                  position[0] = eventStart;
                  int metaLength = (int)readVarLen(offset, midi, position);
                  int metaStart = position[0];
                  // A set-tempo event packs three bytes into one value, for example 07 A1 20 =
                  // 500000. It is stored with its tick only when the value is positive.
                  if (metaType == 81 && metaLength == 3 && metaStart + 3 <= offset) {
                     // Set tempo.
                     int high = (midi[metaStart] & 255) << 16;
                     long tempo = (midi[metaStart + 1] & 255) << 8 | high | midi[metaStart + 2] & 255;
                     if (tempo > 0L) {
                        tempos.add(new long[]{tick, tempo});
                     }
                  } else if (metaType == 33 && metaLength >= 1 && metaStart < offset) {
                     // MIDI port.
                     port = midi[metaStart] & 255;
                  } else if (metaType == 47) {
                     // End of track.
                     break;
                  }

                  // Always skips the full declared length, so a handled event with extra bytes
                  // still resumes at the next event.
                  position[0] = metaStart + metaLength;
               } else if (status != 240 && status != 247) {
                  // A byte with the top bit set is a new status byte. Otherwise the byte is
                  // already the first data byte, so the position stays put and the previous status
                  // applies.
                  if ((first & 128) != 0) {
                     ++eventStart;
                     position[0] = eventStart;
                  } else {
                     status = runningStatus;
                  }

                  // Until any status has been seen, stray data bytes are skipped one at a time.
                  if (status == 0) {
                     ++position[0];
                  } else {
                     int command = status & 240;
                     int channel = status & 15;
                     int dataPos = position[0];
                     int note;
                     if (dataPos < offset) {
                        note = midi[dataPos] & 127;
                     } else {
                        note = 0;
                     }

                     // Every other command is read as two data bytes. A byte past the chunk end
                     // reads as 0.
                     if (command != 192 && command != 208) {
                        int velocityPos = dataPos + 1;
                        int velocity;
                        if (velocityPos < offset) {
                           velocity = midi[velocityPos] & 127;
                        } else {
                           velocity = 0;
                        }

                        dataPos += 2;
                        position[0] = dataPos;
                        // The key combines port and channel, so port 1 on channel 3 gives 19. The
                        // & 255 wraps high ports so the key always indexes inside open.
                        int key = port * 16 + channel & 255;
                        NoteEvent event;
                        // A note-on with velocity 0 falls through to the note-off branch below.
                        if (command == 144 && velocity > 0) {
                           if (open[key] == null) {
                              open[key] = new NoteEvent[128];
                           }

                           // A second note-on for a note that is already sounding closes the
                           // earlier note at this tick before opening the new one.
                           NoteEvent previous = open[key][note];
                           if (previous != null) {
                              previous.end = tick;
                              notes.add(previous);
                           }

                           event = new NoteEvent();
                           event.start = tick;
                           event.note = note;
                           event.key = key;
                           event.channel = channel;
                           open[key][note] = event;
                        } else if (command == 128 || command == 144 && velocity == 0) {
                           NoteEvent[] keyNotes = open[key];
                           if (keyNotes != null) {
                              event = keyNotes[note];
                              if (event != null) {
                                 event.end = tick;
                                 notes.add(event);
                                 open[key][note] = null;
                              }
                           }
                        }
                     } else {
                        // Program change and channel pressure carry a single data byte.
                        ++dataPos;
                        position[0] = dataPos;
                     }
                  }

                  // Only channel events update runningStatus; meta and SysEx events leave it as it
                  // was.
                  runningStatus = status;
               } else {
                  // SysEx event.
                  ++eventStart;
                  position[0] = eventStart;
                  int sysexLength = (int)readVarLen(offset, midi, position);
                  // The SysEx body is skipped without being read.
                  position[0] += sysexLength;
               }
            }

            // Close notes still sounding at the end of the track.
            for(int key = 0; key < 256; ++key) {
               NoteEvent[] keyNotes = open[key];
               if (keyNotes != null) {
                  int noteCount = keyNotes.length;

                  for(int loop = 0; loop < noteCount; ++loop) {
                     NoteEvent event = keyNotes[loop];
                     if (event != null) {
                        // Notes left open end at the last tick reached in their track.
                        event.end = tick;
                        notes.add(event);
                     }
                  }
               }
            }
         } else {
            // Skip an unknown chunk without counting it as a track.
            int length = readInt(offset + 4, midi);
            // Decrementing track means trackCount counts only track chunks, and a negative length
            // ends the chunk loop.
            offset = Math.max(0, length) + 8 + offset;
            --track;
            if (length < 0) {
               break;
            }
         }
      }

      ArrayList selected = new ArrayList();
      Iterator iterator = notes.iterator();

      while(iterator.hasNext()) {
         NoteEvent event = (NoteEvent)iterator.next();
         // The first pass matches the full port and channel key.
         if (event.key == trackKey) {
            selected.add(event);
         }
      }

      // The fallback matches only the channel across all ports, so a trackKey of 19 falls back to
      // channel 3.
      if (selected.isEmpty()) {
         Iterator channelIterator = notes.iterator();

         while(channelIterator.hasNext()) {
            NoteEvent event = (NoteEvent)channelIterator.next();
            if (event.channel == (trackKey & 15)) {
               selected.add(event);
            }
         }
      }

      if (selected.isEmpty()) {
         return null;
      } else {
         Collections.sort(tempos, new NoteComparator(5));
         TempoMap tempoMap = new TempoMap(tempos, division, smpte, msPerTick);
         Collections.sort(selected, new NoteComparator(6));
         ArrayList segments = new ArrayList();
         // lastStart skips any later note with the same start tick as the note just taken, so only
         // one note of a chord survives: whichever the comparator puts first.
         long lastStart = -1L;
         Iterator selectedIterator = selected.iterator();

         while(selectedIterator.hasNext()) {
            NoteEvent event = (NoteEvent)selectedIterator.next();
            long start = event.start;
            if (start == lastStart) {
               continue;
            }

            double from = tempoMap.toSeconds(start);
            // The end is forced at least one tick after the start, so a note with no length still
            // spans a tick.
            double to = tempoMap.toSeconds(Math.max(event.end, event.start + 1L));
            if (!segments.isEmpty()) {
               // Cut the previous segment where this one begins.
               double[] previous = (double[])segments.get(segments.size() - 1);
               // This only ever shortens the earlier segment. For example, a previous segment
               // {1000, 1500} followed by a start at 1200 becomes {1000, 1200}.
               if (previous[1] > from) {
                  previous[1] = from;
               }
            }

            segments.add(new double[]{from, to, event.note});
            lastStart = start;
         }

         ArrayList kept = new ArrayList();
         Iterator segmentIterator = segments.iterator();

         while(segmentIterator.hasNext()) {
            double[] segment = (double[])segmentIterator.next();
            // Segments shorter than 40 in TempoMap's time units are dropped, including those cut
            // short by the trimming above.
            if (segment[1] - segment[0] >= 40.0D) {
               kept.add(segment);
            }
         }

         NoteTrack result;
         if (kept.isEmpty()) {
            result = null;
         } else {
            result = new NoteTrack(kept);
         }

         return result;
      }
   }

   /**
    * maxKey is the highest note for a parsed track and the caller's value otherwise. Only 2 and 3
    * map to a buffer size; every other value gives 0.
    */
   public final int getBufferSize() {
      int max = this.maxKey;
      if (max != 2) {
         if (max != 3) {
            return 0;
         } else {
            return 512;
         }
      } else {
         return 2048;
      }
   }

   // Returns the index of the last segment starting at or before the given time, or -1.
   public final int findFloorIndex(double time) {
      // The binary search assumes times is sorted ascending. For times {0, 2, 5}, a time of 3
      // gives 1 and a time of -1 gives -1; among equal times the last one is returned.
      double[] starts = (double[])this.times;
      int high = starts.length - 1;
      int low = 0;
      int found = -1;

      while(low <= high) {
         // Because + binds tighter, this is (low + high) >>> 1, and the unsigned shift keeps the
         // midpoint correct even if the sum overflows.
         int middle = low + high >>> 1;
         if (starts[middle] <= time) {
            low = middle + 1;
            found = middle;
         } else {
            high = middle - 1;
         }
      }

      return found;
   }

   /**
    * A null entries list becomes an empty list. Otherwise values holds an unmodifiable view, so
    * later changes to entries still show through it.
    */
   public NoteTrack(int minKey, String name, int maxKey, ArrayList entries, byte[] payload) {
      super();
      this.minKey = minKey;
      this.times = name;
      this.maxKey = maxKey;
      List list;
      if (entries == null) {
         list = Collections.emptyList();
      } else {
         list = Collections.unmodifiableList(entries);
      }

      this.values = list;
      this.keys = payload;
   }

   /**
    * Starts with zero-filled float[16] and int[4] arrays in place of segment data.
    */
   public NoteTrack(String name, int minKey, int maxKey) {
      super();
      this.times = name;
      this.minKey = minKey;
      this.maxKey = maxKey;
      this.values = new float[16];
      this.keys = new int[4];
   }

   /**
    * One note read by parseMidi: start and end ticks, note number, and the port/channel key and
    * channel it played on. Nested so it does not clash with the song entry named NoteEvent.
    */
   public static final class NoteEvent {
      /**
       * Start and end are absolute ticks, and end stays 0 until the note is closed.
       */
      public long start;
      public long end;
      public int note;
      public int key;
      public int channel;
   }
}
