package com.telritro.nfc
