// Stand-in for the host platform: base of metadata objects.
package kd.bos.metadata;

public class AbstractMetadata {
}
