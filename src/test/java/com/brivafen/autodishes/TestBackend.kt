package com.brivafen.autodishes

import stubs.BackendStub

/** One backend replacement per test JVM, on loopback; the app reads its address at first use. */
object TestBackend {
    val stub: BackendStub by lazy {
        BackendStub().start().also { System.setProperty("autodishes.baseUrl", it.baseUrl) }
    }
}
