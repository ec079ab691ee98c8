// Stand-in for the host platform: metadata categories.
package kd.bos.metadata.dao;

public enum MetaCategory {
    Form
}
