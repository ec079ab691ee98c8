// Stand-in for the host platform: design-time field of a card entry.
package kd.bos.metadata.form.cardentry;

import kd.bos.metadata.form.ControlAp;

public class CardEntryFieldAp extends ControlAp<CardEntryFieldAp> {
}
