package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Interface for audio processors.
 */
public interface AudioProcessor
{
    //#########//
    //  VARS   //
    //#########//
    ByteBuffer EMPTY_BUFFER = ByteBuffer.allocateDirect(0).order(ByteOrder.nativeOrder());

    //###########//
    //  ERRORS   //
    //###########//

    /**
     * Thrown when an input format can't be handled.
     */
    final class UnhandledFormatException extends Exception
    {
        /**
         * The message carries all three values, e.g. "44100 Hz, 2 channels in encoding 2".
         */
        public UnhandledFormatException(int sampleRateHz, int channelCount, int encoding)
        {
            super("Unhandled format: " + sampleRateHz + " Hz, " + channelCount + " channels in encoding "
                    + encoding);
        }
    }

    //###############//
    //  INTERFACE    //
    //###############//

    /**
     * Configures the processor for the given input format.
     *
     * @param sampleRateHz the sample rate of input audio in Hz
     * @param channelCount the number of channels in input audio
     * @param encoding     the encoding of input audio
     * @throws UnhandledFormatException if the format can't be handled.
     */
    boolean configure(int sampleRateHz, int channelCount, int encoding)
            throws UnhandledFormatException;

    /**
     * The output getters and getOutput belong to the format accepted by configure.
     */
    boolean isActive();

    int getOutputChannelCount();

    int getOutputEncoding();

    int getOutputSampleRate();

    /**
     * Queues audio data for processing.
     *
     * @param inputBuffer the next buffer of data to be processed.
     */
    void queueInput(ByteBuffer inputBuffer);

    /**
     * Returns a {@link ByteBuffer} containing processed output data.
     */
    ByteBuffer getOutput();

    void queueEndOfStream();

    boolean isEnded();

    void flush();

    void reset();
}
