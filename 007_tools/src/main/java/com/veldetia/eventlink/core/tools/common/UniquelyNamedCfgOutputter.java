/*
 * Prints configurations as two-column rows. The first column is a running position starting at 1,
 * not a stored id, followed by the name.
 */
package com.veldetia.eventlink.core.tools.common;

import com.veldetia.cs.util.string.StringUtil;
import com.veldetia.eventlink.services.CfgDto;

import java.util.List;

public class UniquelyNamedCfgOutputter extends LineOutputter<CfgDto> {
    private long lineNum;

    public UniquelyNamedCfgOutputter(List<CfgDto> cfgDtos) {
        super(cfgDtos);
    }

    @Override
    protected String getTitle() {
        // Resetting here restarts numbering at 1 whenever the title is produced, so the title must
        // be requested before the rows; post-increment gives 1, 2, 3.
        lineNum = 1L;
        return getLine("ID", "Name");
    }

    @Override
    protected String getLine(CfgDto cfgDto) {
        return getLine(Long.toString(lineNum++), cfgDto.getName());
    }

    private String getLine(String id, String name) {
        return StringUtil.printf("%->5s %->70s", getLineArgs(id, name));
    }
}
