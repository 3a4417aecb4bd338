package com.garvidor.szjt.adapter;
