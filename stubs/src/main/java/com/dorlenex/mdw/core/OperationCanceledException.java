/* Stand-in for the model-transformation engine API: written from the toolkit's calls only. */
package com.dorlenex.mdw.core;

public class OperationCanceledException extends RuntimeException {
}
