package com.cymelia.elf.kolvir;

/**
 * Defines a service that is not considered a fundamental
 * part of the core, such that its failures do not cause
 * KV-core to report as unhealthy.   Implement this interface
 * to prevent KV-core from engaging server fail mode in the
 * event of a failure.
 */
public interface KVServiceUntracked {
}
