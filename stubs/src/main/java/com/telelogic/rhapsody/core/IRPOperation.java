/* Stand-in for the modeling tool's Java API: written from the toolkit's calls only. */
package com.telelogic.rhapsody.core;

public interface IRPOperation extends IRPModelElement {
}
