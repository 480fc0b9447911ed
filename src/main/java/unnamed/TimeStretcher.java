/*
 * writeInput buffers frames and runs processChunks. Once a window of overlapLength frames is
 * present, processChunks finds the repeating period and crossfades or repeats periods to reach the
 * ratio speed/pitch. It then linearly resamples the new frames, and readOutput drains the result.
 * Counts are in frames, and each buffer holds frames times channels shorts, grown by
 * ensureCapacity. No method locks, and the buffered frames and search history carry over between
 * calls.
 */
package unnamed;

import java.nio.ShortBuffer;
import java.util.Arrays;

// Changes speed and pitch of interleaved 16-bit PCM by overlap-adding pitch periods,
// then resamples the result with linear interpolation.
public final class TimeStretcher {

  public final int channels;
  /**
   * Holds sampleRate divided by the periodHint argument; the constructor's own rateFactor argument
   * is stored in speed.
   */
  public final float rateFactor;
  public final int sampleRate;
  public final int overlapLength;
  public final int minPeriod;
  public final int maxPeriod;
  public final float speed;
  public final float pitch;

  public short[] inputBuffer;
  public short[] outputBuffer;
  public short[] pitchBuffer;
  public final short[] downsampled;
  public int inputCount;
  public int outputCount;
  /**
   * Frames waiting in pitchBuffer for resampling. The last one is kept between calls because
   * interpolation needs the frame after it.
   */
  public int pendingCount;
  /**
   * Resampler counters of input frames (phase) and output frames (phaseLimit) since the two grids
   * last met; both return to zero when phase reaches the scaled rate b.
   */
  public int phase;
  public int phaseLimit;
  /**
   * Holds the previous search's minAvgDiff, not a period, while lastPeriod holds the previous
   * search result even when another period was used.
   */
  public int prevPeriod;
  public int lastPeriod;
  public int minAvgDiff;
  public int maxAvgDiff;
  /**
   * Frames to copy unchanged before the next period search, set only for rates between 0.5 and 2.
   */
  public int skipRemaining;

  public TimeStretcher(int sampleRate, int channels, float rateFactor, float pitchFactor, int periodHint) {
    this.sampleRate = sampleRate;
    this.channels = channels;
    this.speed = rateFactor;
    this.pitch = pitchFactor;
    this.rateFactor = (float) sampleRate / (float) periodHint;
    // At 44100 Hz these give minPeriod 110 and maxPeriod 678, so overlapLength is 1356, since a
    // search compares two spans of up to maxPeriod frames.
    this.minPeriod = sampleRate / 400;
    this.maxPeriod = sampleRate / 65;
    this.overlapLength = this.maxPeriod * 2;

    this.downsampled = new short[this.overlapLength];
    this.inputBuffer = new short[this.overlapLength * channels];
    this.outputBuffer = new short[this.overlapLength * channels];
    this.pitchBuffer = new short[this.overlapLength * channels];
  }

  // Moves as many whole output frames as fit into `out`.
  public void readOutput(ShortBuffer out) {
    // Stereo with 1000 free shorts and 300 frames ready moves min(500, 300) = 300 frames, and the
    // rest shift to the front.
    int frames = Math.min(out.remaining() / this.channels, this.outputCount);
    out.put(this.outputBuffer, 0, this.channels * frames);
    this.outputCount -= frames;
    System.arraycopy(this.outputBuffer, this.channels * frames,
        this.outputBuffer, 0, this.channels * this.outputCount);
  }

  // Appends the input frames and processes them.
  public void writeInput(ShortBuffer in) {
    int frames = in.remaining() / this.channels;
    this.inputBuffer = ensureCapacity(this.inputBuffer, this.inputCount, frames);
    // The length equals channels*frames, so a trailing partial frame stays in `in`.
    in.get(this.inputBuffer, this.inputCount * this.channels, this.channels * frames * 2 / 2);
    this.inputCount += frames;
    processChunks();
  }

  // Returns `buf` if it has room for `additional` more frames, else a copy grown to 1.5x plus `additional` frames.
  public final short[] ensureCapacity(short[] buf, int used, int additional) {
    int cap = buf.length / this.channels;
    if (used + additional <= cap) return buf;
    // A stereo buffer of 1356 frames holding 1300 that needs 100 more grows to 2034 + 100 = 2134
    // frames, and copyOf keeps the existing samples.
    int newCap = (cap * 3 / 2) + additional;
    return Arrays.copyOf(buf, newCap * this.channels);
  }

  // Appends `count` frames of `src` starting at frame `from` to outputBuffer.
  public final void appendSamples(short[] src, int from, int count) {
    this.outputBuffer = ensureCapacity(this.outputBuffer, this.outputCount, count);
    System.arraycopy(src, from * this.channels,
        this.outputBuffer, this.outputCount * this.channels,
        this.channels * count);
    this.outputCount += count;
  }

  // Downsamples `src` from frame `from` by `stride` into downsampled[]:
  // each value is the average of stride*channels consecutive samples.
  public final void downsampleSamples(short[] src, int from, int stride) {
    int outFrames = this.overlapLength / stride;
    int ch = this.channels;
    // Each output value averages all channels together, so the result is mono; at 44100 Hz stereo,
    // stride 11 averages 22 samples.
    int block = stride * ch;
    int base = from * ch;

    for (int outIdx = 0; outIdx < outFrames; outIdx++) {
      int sum = 0;
      for (int j = 0; j < block; j++) {
        sum += src[outIdx * block + base + j];
      }
      int avg = sum / block;
      this.downsampled[outIdx] = (short) avg;
    }
  }

  // Searches [minPeriod, maxPeriod] for the period whose shifted copy differs least (and most)
  // from the signal; stores the average differences and returns the best period.
  public final int findPeriod(short[] src, int from, int minPeriod, int maxPeriod) {
    int base = from * this.channels;
    int bestDiff = 1;
    int maxDiff = 0;
    int bestPeriod = 0;
    int worstPeriod = 255;
    // Each candidate p compares p frames at base with the p frames after them, so src must hold
    // base + 2*maxPeriod values.
    for (int p = minPeriod; p <= maxPeriod; p++) {
      int dist = 0;
      for (int i = 0; i < p; i++) {
        int aSample = src[base + i];
        int bSample = src[base + p + i];
        dist += Math.abs(aSample - bSample);
      }
      // Compares dist/p with bestDiff/bestPeriod by cross-multiplying, and because bestPeriod
      // starts at 0, the first positive candidate always wins.
      if (dist * bestPeriod < bestDiff * p) {
        bestPeriod = p;
        bestDiff = dist;
      }
      if (dist * worstPeriod > maxDiff * p) {
        worstPeriod = p;
        maxDiff = dist;
      }
    }
    this.minAvgDiff = bestDiff / bestPeriod;
    this.maxAvgDiff = maxDiff / worstPeriod;
    return bestPeriod;
  }

  public final void processChunks() {
    int preOutputCount = this.outputCount;

    // The period step changes duration by speed/pitch, and the resampling step below then divides
    // the frame count by rateFactor*pitch.
    float rate = this.speed / this.pitch;
    float invRate2 = this.rateFactor * this.pitch;

    // Within 0.00001 of 1, all buffered input is copied straight to output.
    if (!(rate > 1.00001) && !(rate < 0.99999)) {
      appendSamples(this.inputBuffer, 0, this.inputCount);
      this.inputCount = 0;
    } else {
      int available = this.inputCount;
      // With fewer than overlapLength frames buffered, nothing is processed until a later write.
      if (available >= this.overlapLength) {
        int inputPos = 0;
        do {
          if (this.skipRemaining > 0) {
            int skipNow = Math.min(this.overlapLength, this.skipRemaining);
            appendSamples(this.inputBuffer, inputPos, skipNow);
            this.skipRemaining -= skipNow;
            inputPos += skipNow;
          } else {
            short[] src = this.inputBuffer;
            int stride;
            int rateSub = this.sampleRate;
            // Stride brings the search near 4000 Hz: 44100 gives 11, and any rate up to 7999 gives
            // 1.
            if (rateSub > 4000) {
              stride = rateSub / 4000;
            } else {
              stride = 1;
            }

            int period;
            if (this.channels == 1 && stride == 1) {
              period = findPeriod(src, inputPos, this.minPeriod, this.maxPeriod);
            } else {
              // Coarse search on downsampled data, then refine around the result.
              downsampleSamples(src, inputPos, stride);
              period = findPeriod(this.downsampled, 0,
                  this.minPeriod / stride, this.maxPeriod / stride);
              // Refines around the coarse result: coarse period 20 at stride 11 scales to 220 and
              // is searched again from 176 to 264, clamped to [minPeriod, maxPeriod].
              if (stride != 1) {
                int scaled = period * stride;
                int span = stride * 4;
                int minP = (scaled - span) >= this.minPeriod ? scaled - span : this.minPeriod;
                int maxP = (scaled + span) > this.maxPeriod ? this.maxPeriod : scaled + span;
                if (this.channels == 1) {
                  period = findPeriod(src, inputPos, minP, maxP);
                } else {
                  downsampleSamples(src, inputPos, 1);
                  period = findPeriod(this.downsampled, 0, minP, maxP);
                }
              }
            }

            // Keep the previous period when the new match looks unreliable.
            int chosenPeriod;
            // Besides a nonzero history, the previous period is reused only when the worst match
            // is at most three times the best and the best difference rose above 1.5 times the
            // previous search's.
            if (this.minAvgDiff != 0 && this.lastPeriod != 0
                && this.maxAvgDiff <= this.minAvgDiff * 3
                && this.minAvgDiff * 2 > this.prevPeriod * 3) {
              chosenPeriod = this.lastPeriod;
            } else {
              chosenPeriod = period;
            }
            this.prevPeriod = this.minAvgDiff;
            this.lastPeriod = period;

            if (rate > 1.0) {
              // Speeding up: blend two periods into fewer frames.
              short[] in = this.inputBuffer;
              int count;
              if (rate >= 2.0F) {
                // At rate 3 and period 200, 100 frames are crossfaded from 300 consumed, a 3:1
                // ratio.
                count = (int) (chosenPeriod / (rate - 1.0F));
              } else {
                // At rate 1.5 and period 200, skipRemaining is 200: 400 frames become 200, then
                // 200 pass through, so 600 frames in give 400 out.
                this.skipRemaining = (int) ((2.0F - rate) * chosenPeriod / (rate - 1.0F));
                count = chosenPeriod;
              }
              this.outputBuffer = ensureCapacity(this.outputBuffer, this.outputCount, count);
              overlapAdd(count, this.channels, this.outputBuffer, this.outputCount,
                  in, inputPos, in, inputPos + chosenPeriod);
              this.outputCount += count;
              inputPos = chosenPeriod + count + inputPos;
            } else {
              // Slowing down: copy a period, then add a blended repeat.
              short[] in = this.inputBuffer;
              int count;
              if (rate < 0.5F) {
                // At rate 0.25 and period 200, count is 66, so 200 copied frames plus 66
                // crossfaded ones come from 66 consumed.
                count = (int) (chosenPeriod * rate / (1.0F - rate));
              } else {
                // At rate 0.75 and period 200, skipRemaining is 400: 200 frames become 400, then
                // 400 pass through, so 600 frames in give 800 out.
                this.skipRemaining = (int) ((2.0F * rate - 1.0F) * chosenPeriod / (1.0F - rate));
                count = chosenPeriod;
              }
              int total = chosenPeriod + count;
              this.outputBuffer = ensureCapacity(this.outputBuffer, this.outputCount, total);
              System.arraycopy(in, inputPos * this.channels,
                  this.outputBuffer, this.outputCount * this.channels,
                  this.channels * chosenPeriod);
              // The crossfade runs from the frames after the copied period back into its start, so
              // the copied period is replayed smoothly.
              overlapAdd(count, this.channels, this.outputBuffer, this.outputCount + chosenPeriod,
                  in, inputPos + chosenPeriod, in, inputPos);
              this.outputCount += total;
              inputPos += count;
            }
          }
        } while (this.overlapLength + inputPos <= available);

        int remaining = this.inputCount - inputPos;
        System.arraycopy(this.inputBuffer, inputPos * this.channels,
            this.inputBuffer, 0, this.channels * remaining);
        this.inputCount = remaining;
      }
    }

    // Resample the frames produced above to apply the pitch and rate change.
    if (invRate2 != 1.0F && this.outputCount != preOutputCount) {
      int rateSub = this.sampleRate;
      int invSub2 = (int) ((float) rateSub / invRate2);
      // Scale both rates down so the interpolation products stay small.
      int a = invSub2, b = rateSub;
      // Halving keeps a*b and the interpolation products within int range; 22050 and 44100 become
      // 5512 and 11025.
      while (a > 0x4000 || b > 0x4000) { a /= 2; b /= 2; }

      int newFrames = this.outputCount - preOutputCount;
      this.pitchBuffer = ensureCapacity(this.pitchBuffer, this.pendingCount, newFrames);
      System.arraycopy(this.outputBuffer, preOutputCount * this.channels,
          this.pitchBuffer, this.pendingCount * this.channels,
          this.channels * newFrames);
      // New frames move to pitchBuffer and outputCount rolls back, so output receives only their
      // resampled form.
      this.outputCount = preOutputCount;
      this.pendingCount += newFrames;

      int consumed = 0;
      int pending;
      int last;
      while (true) {
        pending = this.pendingCount;
        last = pending - 1;
        // Stops before the last pending frame, which has no successor to interpolate toward.
        if (consumed >= last) break;
        int phaseFrac;
        int limit;
        while (true) {
          phaseFrac = this.phase + 1;
          limit = this.phaseLimit;
          // Emits output frames while the output position phaseLimit*b lies before the next input
          // position (phase+1)*a; with a = 1 and b = 2, two input frames yield one output frame.
          if (phaseFrac * a <= limit * b) break;
          this.outputBuffer = ensureCapacity(this.outputBuffer, this.outputCount, 1);
          for (int c = 0; c < this.channels; c++) {
            int dst = this.outputCount * this.channels + c;
            int idx = consumed * this.channels + c;
            short s1 = this.pitchBuffer[idx];
            short s2 = this.pitchBuffer[idx + this.channels];
            int target = this.phaseLimit * b;
            int next = (this.phase + 1) * a;
            int dist = next - target;
            int span = next - this.phase * a;
            // Linear interpolation: at target = phase*a, dist equals span and the frame is s1, and
            // as target nears the next input it moves toward s2.
            this.outputBuffer[dst] = (short) (((span - dist) * s2 + s1 * dist) / span);
          }
          this.phaseLimit++;
          this.outputCount++;
        }
        this.phase = phaseFrac;
        // Both grids meet at a*b, where checkState is passed limit == a, and the counters restart
        // so they stay small.
        if (this.phase == b) {
          this.phase = 0;
          AppUtils.checkState(limit == a);
          this.phaseLimit = 0;
        }
        consumed++;
      }
      if (last == 0) return;
      System.arraycopy(this.pitchBuffer, last * this.channels,
          this.pitchBuffer, 0, (pending - last) * this.channels);
      this.pendingCount -= last;
    }
  }

  // Crossfades `period` frames: src0 fades out while src1 fades in.
  public static void overlapAdd(int period, int channels,
                                short[] outputBuf, int pos,
                                short[] src0, int src0Start,
                                short[] src1, int src1Start) {
    // Period 4 weights the pairs 4:0, 3:1, 2:2 and 1:3, each over 4; period 0 writes nothing and
    // never divides.
    for (int c = 0; c < channels; c++) {
      int s0 = src0Start * channels + c;
      int s1 = src1Start * channels + c;
      int out = pos * channels + c;
      for (int k = 0; k < period; k++) {
        int frac = period - k;
        int w0 = src0[s0] * frac;
        int w1 = src1[s1] * k;
        outputBuf[out] = (short) ((w0 + w1) / period);
        out += channels;
        s0 += channels;
        s1 += channels;
      }
    }
  }

}
