// Stand-in for SmartRefreshLayout: listener told when the user pulls to refresh.
package com.scwang.smartrefresh.layout.d;

import com.scwang.smartrefresh.layout.a.h;

public interface c {
    void b(h refreshLayout);
}
