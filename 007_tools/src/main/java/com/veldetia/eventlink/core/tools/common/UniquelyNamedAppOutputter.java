/*
 * Prints applications as two-column rows. The first column is a running position starting at 1,
 * not a stored id, followed by the name.
 */
package com.veldetia.eventlink.core.tools.common;

import com.veldetia.cs.util.string.StringUtil;
import com.veldetia.eventlink.services.AppDto;

import java.util.List;

public class UniquelyNamedAppOutputter extends LineOutputter<AppDto> {

    private long lineNum;

    public UniquelyNamedAppOutputter(List<AppDto> appDtos) {
        super(appDtos);
    }

    @Override
    protected String getTitle() {
        // Resetting here restarts numbering at 1 whenever the title is produced, so the title must
        // be requested before the rows; post-increment gives 1, 2, 3.
        lineNum = 1L;
        return getLine("ID", "Name");
    }

    @Override
    protected String getLine(AppDto appDto) {
        return getLine(Long.toString(lineNum++), appDto.getName());
    }

    private String getLine(String id, String name) {
        return StringUtil.printf("%->5s %->70s", getLineArgs(id, name));
    }
}
