package com.dorsalix.icarus.ui_common_compose
