/*
 * A command item whose description and item text come straight from the inherited fields, and
 * whose spoken string joins those fields behind a fixed prefix.
 */
package com.elvator.rmbread.ocr;

import com.elvator.common.CommandItem;
import com.elvator.support.Fusion;

public class OcrCommand extends CommandItem {
    public OcrCommand(int id, String cmdStr, String cmdDes) {
        super(id, cmdStr, cmdDes);
    }

    @Override
    protected String getDescription() {
        return this.cmdDes;
    }

    @Override
    protected String getItem() {
        return this.cmdStr;
    }

    @Override
    protected String getSpeakString() {
        // If both command and description are empty by Fusion.isEmpty, the result is ""; if one is
        // empty, only the other follows "[n0]"; cmdDes2 is appended only when both are set, e.g.
        // "open" and "door" give "[n0]open,door".
        return  Fusion.isEmpty(cmdStr) && Fusion.isEmpty(cmdDes) ? "" :
                Fusion.isEmpty(cmdStr) ? ("[n0]" + cmdDes) :
                        Fusion.isEmpty(cmdDes) ? ("[n0]" + cmdStr) :
                                !Fusion.isEmpty(cmdDes2) ? ("[n0]" + cmdStr + "," + cmdDes+","+cmdDes2) :
                                        ("[n0]" + cmdStr + "," + cmdDes);
    }
}
