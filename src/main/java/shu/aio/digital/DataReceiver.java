/*
 * Contract through which raw bytes from the watch are handed on.
 */
package shu.aio.digital;

/**
 * Takes the bytes that the watch sent.
 */
public interface DataReceiver
{
    void process(byte[] data);
}
